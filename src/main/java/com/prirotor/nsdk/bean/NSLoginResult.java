/*
 * Carries a login outcome; the 360 adapter fills sid with the access token and leaves uid empty.
 */
package com.prirotor.nsdk.bean;

public class NSLoginResult {
	public String uid;
	public String sid;
	public String msg;
	/** 是否登录成功 */
	public boolean isLogin;
	
	public NSLoginResult() {
		
	}
	
	public NSLoginResult(String uid,String sid,String msg,boolean isLogin) {
		super();
		this.uid = uid;
		this.sid = sid;
		this.msg = msg;
		this.isLogin = isLogin;
	}
	
}
