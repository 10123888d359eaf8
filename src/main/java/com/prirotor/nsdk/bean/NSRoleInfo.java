/*
 * Holds the player's zone and role data as public string fields and turns it into a JSON object
 * string with one key per field.
 */
package com.prirotor.nsdk.bean;

import com.prirotor.nsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏角色信息
 */
public class NSRoleInfo {
	public String zoneId;
	public String zoneName;
	public String roleId;
	public String roleName;
	public String roleLevel;
	/** 1 进入区服, 2 创建角色, 3 角色升级, 4 退出区服 */
	public String dataType;

	/**
	 * Android's JSONObject.put drops the key when the value is null, so unset fields are absent
	 * from the result rather than written as null.
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("zoneId", zoneId);
			obj.put("zoneName", zoneName);
			obj.put("roleId", roleId);
			obj.put("roleName", roleName);
			obj.put("roleLevel", roleLevel);
			obj.put("dataType", dataType);
		} catch (JSONException e) {
			// A failed put is only logged, and the keys added before it are still returned.
			Logger.getInstance().error("转换角色信息Json异常：", e);
		}
		return obj.toString();
	}
}
