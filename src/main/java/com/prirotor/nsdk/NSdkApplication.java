/*
 * Process-level hook that loads ChannelConfig in attachBaseContext, builds the optional
 * application proxy through NSdk, then forwards the attach, create and configuration-change events
 * to that proxy when one exists. A config load failure is only logged, and startup goes on.
 */
package com.prirotor.nsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.prirotor.nsdk.util.Logger;

public class NSdkApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		if (NSdk.getInstance().appProxy != null) {
			NSdk.getInstance().appProxy.onAppCreate(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (NSdk.getInstance().appProxy != null) {
			NSdk.getInstance().appProxy.onAppConfigChanged(this, newConfig);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			ChannelConfig.getInstance().init(base);
		} catch (Exception e) {
			Logger.getInstance().warn("读取/解析配置文件异常：", e);
		}

		NSdk.getInstance().newApplication(this);
		if (NSdk.getInstance().appProxy != null) {
			NSdk.getInstance().appProxy.attachBaseContext(this, base);
		}
	}
}
