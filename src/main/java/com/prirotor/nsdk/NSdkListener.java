package com.prirotor.nsdk;

/**
 * 定义 NSDK 相关功能的回调监听通知接口。通过 callback 函数即可获得当前相关功能的状态值。
 */
public interface NSdkListener<T> {
	
	/**
	 * code is the status value. result may be null, for example on exit or on code 41 from
	 * NSdkExt.
	 */
	public void callback(int code, T result);

}
