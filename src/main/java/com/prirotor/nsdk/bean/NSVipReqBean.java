/*
 * Builds the signed JSON body for the membership request.
 */
package com.prirotor.nsdk.bean;

import com.prirotor.nsdk.NSdk;
import com.prirotor.nsdk.SdkConfig;
import com.prirotor.nsdk.util.Logger;
import com.prirotor.nsdk.util.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求会员 服务器 bean
 */
public class NSVipReqBean {

	private String gameId;
    private String channel;
    private String userId; //用户ID
    private String sid;    //用户sid
    private String sign; 
    private String ext;
    private String version;
       
    /**
     * Reads the game ID, channel and version once, at construction. SdkConfig.appInfo must already
     * be set, because appId is read here.
     */
    public NSVipReqBean() {
		super();
		this.gameId = SdkConfig.appInfo.appId;
		this.channel = NSdk.getInstance().getChannel();
		this.version = NSdk.getInstance().getSdkVersion();
		
	}

	/**
	 * Stores sid and uid, signs them with the configured fields, then serialises everything. A
	 * JSONException yields "" rather than "{}". org.json's put drops a key whose value is null, so
	 * a field that was never set does not appear in the output.
	 */
	public String toJson(String sid, String uid) {
		this.sid = sid;
		this.userId = uid;
		
		// sign = gameId|channel|userId|sid|version|appKey 拼接后计算
		StringBuilder s = new StringBuilder();
		// A null part is appended as the text "null", so it still takes a slot in the pipe-joined
		// string that is signed.
		s.append(gameId).append("|").append(channel)
		.append("|").append(uid)
		.append("|").append(sid)
		.append("|").append(version)
		.append("|").append(SdkConfig.appInfo.appKey);
		sign = SignUtil.digest(s.toString().getBytes());
		
		JSONObject obj = new JSONObject();
        try {
        	obj.put("gameId", gameId);
        	obj.put("channel", channel);
        	obj.put("userId", userId);
        	obj.put("sid", sid);
        	obj.put("ext", ext);
        	obj.put("version", version);
        	obj.put("sign", sign);
        } catch (JSONException e) {
        	Logger.getInstance().info("组装获取会员会员信息异常：", e);
            return "";
        }
        return obj.toString();
    }
   
    
    
}
