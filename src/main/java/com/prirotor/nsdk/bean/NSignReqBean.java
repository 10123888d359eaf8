/*
 * Builds the signed JSON body for a payment-verification request. Callers fill the public fields
 * of Builder and call build(). build() makes the bean through the package-private constructor,
 * which adds gameId and channel from the global config and fixes srcType to "4". build() then
 * computes sign over a fixed subset of fields. toJson serialises every field, including sign.
 */
package com.prirotor.nsdk.bean;

import com.prirotor.nsdk.NSdk;
import com.prirotor.nsdk.SdkConfig;
import com.prirotor.nsdk.util.Logger;
import com.prirotor.nsdk.util.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk验签请求服务器 Bean
 */
public class NSignReqBean {

	String gameId;
	String userId;        // 玩家号
	String roleId;      // 角色id
	int serverId;
	String channel;      // 渠道标识
	String srcType;    // 来源
	int money;    // 金额
	private String itemSubject;
    private String itemBody;
    private String giftId;   // 礼包ID
    private String privateField;
    private String extend;
    String sign;    //签名
    
    public static class Builder {
		public String userId;        // 玩家号
		public String roleId;      // 角色id
		public int serverId;      // 区服id
		public int money;    // 金额
		public String itemSubject;
	    public String itemBody;
	    public String giftId;
	    public String privateField;
	    public String extend;
	    
	    public Builder() {}
	    
	    /**
	     * Only gameId, userId, roleId, serverId, channel, srcType and money are signed, with
	     * appKey at the end. itemSubject, itemBody, giftId, privateField and extend go into the
	     * JSON unsigned. For example, serverId 3 and money 600 give
	     * "...|3|<channel>|4|600|<appKey>".
	     */
	    public NSignReqBean build() {
	    	
	    	NSignReqBean info = new NSignReqBean(this);
			  
			/**
			 * 签名顺序为：gameId|userId|roleId|serverId|channel|srcType|money|appKey
			 */
			StringBuilder s = new StringBuilder(512);
			s.append(info.gameId).append("|")
			.append(info.userId).append("|")
			.append(info.roleId).append("|")
			.append(info.serverId).append("|")
			.append(info.channel).append("|")
			.append(info.srcType).append("|")
			.append(info.money).append("|")
			.append(SdkConfig.appInfo.appKey);
			info.sign = SignUtil.digest(s.toString().getBytes());
			
			return info;
	    }
	
	    
    }
    
    /**
     * gameId and channel come from global state, so SdkConfig.appInfo and NSdk must be ready
     * first.
     */
    NSignReqBean(Builder b) {
		super();
		this.gameId = SdkConfig.appInfo.appId;
		this.userId = b.userId;
		this.roleId = b.roleId;
		this.serverId = b.serverId;
		this.channel = NSdk.getInstance().getChannel();
		this.srcType = String.valueOf(4);
		this.money = b.money;
		
		this.itemSubject = b.itemSubject;
		this.itemBody = b.itemBody;
		this.giftId = b.giftId;
		this.privateField = b.privateField;
		this.extend = b.extend;
	}

	/**
	 * On a JSONException this returns "{}" instead of a partial object.
	 */
	public String toJson(){
    	String ret;
    	JSONObject obj = new JSONObject();
        try {
	        obj.put("gameId", gameId);
	        obj.put("userId", userId);
	        obj.put("roleId", roleId);
	        obj.put("serverId", serverId);
	        obj.put("channel", channel);
	        obj.put("srcType", srcType);
	        obj.put("money", money);
	        obj.put("itemSubject", itemSubject);
	        obj.put("itemBody", itemBody);
	        obj.put("giftId", giftId);
	        obj.put("privateField", privateField);
	        obj.put("extend", extend);
	        obj.put("sign", sign);
	        ret = obj.toString();
        } catch (JSONException e) {
        	Logger.getInstance().error("转换签名Json异常：",e);
        	ret = "{}";
        }
        return ret;
    }
    
}
