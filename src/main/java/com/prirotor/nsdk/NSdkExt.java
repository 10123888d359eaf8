/*
 * Singleton for VIP lookups: it fetches the plugin's ext component once, when first created, and
 * getVipInfo either forwards to it or answers VIP_NO_CHANNEL with a null result at once. The
 * plugin reports back through getVipInfoCallBack. Create it only after NSdk init has built the
 * plugin.
 */
package com.prirotor.nsdk;

import android.app.Activity;

import com.prirotor.nsdk.component.ExtComponent;
import com.prirotor.nsdk.exception.NSdkException;

public class NSdkExt {
	private static NSdkExt instance = null;
	
	private NSdkListener<String> vipInfoListener;

	private ExtComponent extComponent = null;
	
	public void getVipInfo(Activity activity, String uuid, NSdkListener<String> listener) throws NSdkException {
		
		if (listener == null) {
			throw new NSdkException("回调侦听器为空");
		}
		vipInfoListener = listener;
		
		if (extComponent != null) {
			extComponent.vipinfo(activity, uuid);
		} else {
			vipInfoListener.callback(NSdkStatusCode.VIP_NO_CHANNEL, null);
		}
		
	}
	
	public void getVipInfoCallBack(int code, String msg) {
		if (vipInfoListener != null) {
			vipInfoListener.callback(code, msg);
		}
	}
	
	private NSdkExt(){
		extComponent = NSdk.getInstance().newNSExtComp();
	}
	
	public static NSdkExt getInstance() {
		if (instance == null) {
			instance = new NSdkExt();
		}
		return instance;
	}
}
