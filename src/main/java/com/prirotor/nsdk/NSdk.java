/*
 * Keeps one process-wide facade that game code calls for init, login, account switch, pay, exit
 * and lifecycle events, and forwards each call to a platform SdkPlugin that PluginFactory creates
 * during init. Results flow back the other way: the plugin calls the on...Callback methods, which
 * update state and hand the code and payload to the listener the game last registered. The
 * initialized flag is set true only by an INIT_SUCCESS init callback and gates login,
 * accountSwitch, pay and lifecycle dispatch to ComponentManager, so init and its success callback
 * must come first. ChannelConfig supplies the channel ids and the config map.
 */
package com.prirotor.nsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.prirotor.nsdk.util.Logger;
import com.prirotor.nsdk.util.ManifestUtil;
import com.prirotor.nsdk.bean.NSAppInfo;
import com.prirotor.nsdk.bean.NSLoginResult;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.bean.NSRoleInfo;
import com.prirotor.nsdk.component.ApplicationListener;
import com.prirotor.nsdk.component.ExtComponent;
import com.prirotor.nsdk.component.SdkPlugin;
import com.prirotor.nsdk.exception.NSdkException;

import java.util.Locale;

public final class NSdk {
	
	/**
	 * Set once by getInstance on first use, with no synchronization.
	 */
	private static NSdk instance = null;
	
	/**
	 * True only after onInitCallback receives INIT_SUCCESS; an exception inside init sets it back
	 * to false.
	 */
	private boolean initialized = false;
	/**
	 * Blocks a second login or account switch while one is open; cleared by onLoginCallback,
	 * onAccountSwitchCallBack, onStart and onResume.
	 */
	boolean loginInProgress = false;
	
	private ComponentManager componentManager = null;
	
	/**
	 * Null until init creates it, then kept for the life of the process; platform, toolbar, pay,
	 * logout and exit check it for null before forwarding.
	 */
	private SdkPlugin platformSdk = null;
	private ExtComponent extComponent = null;
	
	private ChannelConfig config = null;
	
	/**
	 * One listener per operation; each registering call replaces the previous one, so only the
	 * latest caller hears the next result.
	 */
	private NSdkListener<String> initListener = null;
	private NSdkListener<NSLoginResult> loginListener = null;
	private NSdkListener<String> payListener = null;
	private NSdkListener<String> accountSwitchListener = null;
	private NSdkListener<Void> exitListener = null;
	
	private Logger logger = null;
	private PluginFactory sdkFactory = null;
	
	/**
	 * Built by newApplication from the NSdkAppProxy manifest entry and read by NSdkApplication;
	 * stays null when the entry is blank or the class lookup or construction fails.
	 */
	ApplicationListener appProxy = null;

	/**
	 * Binds to the shared helper singletons, so every part of the SDK sees the same config, plugin
	 * factory and component manager.
	 */
	private NSdk() {
		logger = Logger.getInstance();
		config = ChannelConfig.getInstance();
		sdkFactory = PluginFactory.getInstance();
		componentManager = ComponentManager.getInstance();
	}
	
	/**
	 * 初始化 SDK
	 * 
	 * @param activity
	 *            Activity 上下文信息
	 * @param listener
	 *            初始化结果异步通知接口
	 * @throws NSdkException
	 *             当输入参数异常时抛出该异常
	 */
	public void init(Activity activity, NSAppInfo info, NSdkListener<String> listener)
			throws NSdkException {
		logger.info("接入NSDK初始化接口");
		
		if (activity == null) {
			throw new NSdkException("传入activity 参数为空");
		}
		if(info == null) {
			throw new NSdkException("配置信息为空");
		}
		if (listener == null) {
			throw new NSdkException("回调侦听器为空");
		}
		
		// Stored before any work so that both the failure path below and the plugin's later
		// onInitCallback report to this listener.
		initListener = listener;
		
		if (initialized) {
			initListener.callback(NSdkStatusCode.INIT_SUCCESS, "初始化成功");
		}
		
		SdkConfig.appInfo = info;
		
		try {
			// Loads the channel config; config.config, filled here, is the map the plugin's init
			// receives below.
			config.init(activity);
			
			// The plugin is created once, from the lower-cased name of ComponentType.sdk, and
			// reused on later init calls.
			if (platformSdk == null) {
				platformSdk = (SdkPlugin) sdkFactory.createPlugin(ComponentType.sdk
						.toString().toLowerCase(Locale.getDefault()));
			}
			componentManager.initComponent();
			
			// Success is not reported by this method; the plugin reports it through
			// onInitCallback, which is what sets initialized.
			platformSdk.init(activity, config.config);
		} catch (Exception e) {
			// Any exception from loading, creating or initializing is turned into an INIT_FAILURE
			// callback instead of being thrown to the caller.
			initialized = false;
			logger.info("加载配置文件异常：", e);
			initListener.callback(NSdkStatusCode.INIT_FAILURE, "初始化失败");
		}		

	}
	
	/**
	 * 调出登录界面
	 * 
	 * @param activity
	 *            Activity上下文信息
	 * @param listener
	 *            回调通知侦听器
	 * @throws NSdkException
	 *             当传入的参数为空时抛出该异常
	 */
	public void login(Activity activity, NSdkListener<NSLoginResult> listener)
			throws NSdkException {
		logger.info("接入NSDK登录接口");
		
		// Before init succeeds the call is dropped with only a log line: no argument checks run
		// and the listener is never called.
		if (!initialized) {
			logger.info("接入NSDK登录接口-未初始化。");
			return;
		}
		
		if (activity == null) {
			throw new NSdkException("传入activity 参数为空");
		}
		if (listener == null) {
			throw new NSdkException("回调侦听器不能为空");
		}
		// The listener is replaced even when the login below is skipped because one is already
		// open.
		loginListener = listener;
		
		// Repeated calls while a login is pending do nothing beyond replacing the listener.
		if (platformSdk != null && !loginInProgress) {
			loginInProgress = true;
			platformSdk.login(activity);
		}
		// Each call posts a ResetSdkFlagTask for this instance, run 1000 ms later on the looper of
		// the calling thread; new Handler() needs that thread to have a looper, as the main thread
		// does.
		new Handler().postDelayed(new ResetSdkFlagTask(this),1000);

	}
	
	/**
	 * 调出切换账号界面
	 * 
	 * @param activity
	 *            Activity上下文信息
	 */
	public void accountSwitch(Activity activity) {
		logger.info("接入NSDK切换账号接口");
		
		if (!initialized) {
			logger.info("接入NSDK登录接口-未初始化。");
			return;
		}
		
		// Shares loginInProgress with login, so a switch is refused while a login is pending and
		// the other way round.
		if (platformSdk != null && !loginInProgress) {
			loginInProgress = true;
			platformSdk.accountSwitch(activity);
		}
		new Handler().postDelayed(new ResetSdkFlagTask(this),1000);
		
	}
	
	/**
	 * 设置切换账号的回调监听器
	 * 
	 * @param listener
	 */
	public void setAccountSwitchListener(NSdkListener<String> listener) {
		logger.info("设置NSDK切换账号监听");
		accountSwitchListener = listener;
	}
	
	/**
	 * 调出平台中心
	 * 
	 * @param activity
	 *            Activity上下文信息
	 */
	public void platform(Activity activity) {
		if (platformSdk != null) {
			platformSdk.platform(activity);
		}
	}
	
	/**
	 * 显示浮标
	 * 
	 * @param activity
	 *            指向Activity的上下文引用
	 */
	public void showToolBar(Activity activity) {
		logger.info("显示浮标");
		
		if (platformSdk != null) {
			platformSdk.showToolBar(activity);
		}
	}

	/**
	 * 隐藏浮标
	 * @param activity
	 *            指向Activity的上下文引用
	 */
	public void hideToolBar(Activity activity) {
		logger.info("隐藏浮标");
		
		if (platformSdk != null) {
			platformSdk.hideToolBar(activity);
		}
	}
	
	/**
	 * 开始支付
	 * 
	 * @param activity
	 *            Activity上下文信息
	 * @param payInfo
	 *            支付信息
	 * @param listener
	 *            支付的回调侦听器
	 * @throws NSdkException
	 *             当传入的参数为空时抛出该异常
	 */
	public void pay(Activity activity, NSPayInfo payInfo,
			NSdkListener<String> listener) throws NSdkException {
		logger.info("开始支付");
		
		// Unlike login, pay has no in-progress guard; a second pay replaces payListener, so the
		// first payment's result goes to the newer listener.
		if (!initialized) {
			logger.info("开始支付-未初始化。");
			return;
		}
		
		if (activity == null) {
			throw new NSdkException("传入activity 参数为空");
		}
		if (payInfo == null) {
			throw new NSdkException("支付信息不能为空");
		}
		if (listener == null) {
			throw new NSdkException("支付回调侦听为空");
		}
		payListener = listener;
		
		if (platformSdk != null) {
			platformSdk.pay(activity, payInfo);
		}
	}
	
	
	/**
	 * 登出操作
	 * @param activity
	 *            Activity上下文信息
	 */
	public void logout(Activity activity) {
		// Logout registers no listener here and does not check initialized.
		if (platformSdk != null) {
			platformSdk.logout(activity);
		}
	}
	
	/**
	 * 准备退出
	 * 
	 * @param context
	 *            当前上下文
	 * @param listener
	 *            退出回调监听器
	 */
	public void exit(Activity context, NSdkListener<Void> listener) throws NSdkException {
		logger.info("准备退出");
		
		if (context == null) {
			throw new NSdkException("当前上下文不能为空");
		}

		if(listener == null) {
			throw new NSdkException("退出回调侦听器不能为空");
		}
		
		exitListener=listener;
		
		// Unlike login and pay, this does not check initialized. With no plugin yet it does nothing.
		if (platformSdk != null) {
			platformSdk.exit(context);
		}
	}
	
	/**
	 * 读取本地配置获取渠道信息
	 * 
	 * @param ctx
	 *            上下文信息
	 * @return 渠道号@子渠道号，读取失败时为空串
	 */
	public static String getChannelInfo(Context ctx) {
		// Static, so it works before init; it loads the config once, as init does, so the decoded
		// values in the shared config stay. With channelId "1001" and subChannelId "2" it returns
		// "1001@2". It returns "" when either key is missing or loading fails.
		ChannelConfig channel = ChannelConfig.getInstance();
		try {
			channel.init(ctx);
			
			// 渠道信息
			if (TextUtils.isEmpty(channel.channelId) || TextUtils.isEmpty(channel.subChannelId)) {
				return "";
			}
			
			return new StringBuilder()
					.append(channel.channelId)
					.append("@")
					.append(channel.subChannelId).toString();
		} catch (Exception e) {
			// ignore
		}
		return "";
	}
	
	/**
	 * 初始化完后通过该方法获取渠道号，， 渠道号@子渠道号@appid
	 * 
	 * @return 渠道号@子渠道号@appid
	 */
	public String getChannel() {
		// Returns "" only when config is null; otherwise channelId@subChannelId@appid. The appid
		// is the ext component's current id once initialized, else the map's "appid" entry: with
		// "1001", "2" and map appid "88" before init it returns "1001@2@88", and a missing value
		// appends as "null".
		String channel = "";
		
		if (config != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(config.channelId).append("@");
			sb.append(config.subChannelId).append("@");
			if (initialized && platformSdk.getNSExtComponent() != null
					&& platformSdk.getNSExtComponent().getCurrentAppId() != null) {
				sb.append(platformSdk.getNSExtComponent().getCurrentAppId());
			} else {
				sb.append(config.config.get("appid"));
			}
			channel = sb.toString();
		}
		
		return channel;
	}
	
	/**
	 * 获取渠道号
	 * 
	 * @return 渠道号
	 */
	public String getChannelId() {
		return config != null ? config.channelId : "";
	}
	
	/**
	 * 获取子渠道号
	 * 
	 * @return 子渠道号
	 */
	public String getSubChannelId() {
		return config != null ? config.subChannelId : "";
	}
	
	/**
	 * 获取AppId
	 * 
	 * @return appId
	 */
	public String getAppId() {
		// Same appid choice as getChannel: the ext component's current id wins once initialized,
		// else the config map entry, which may be null.
		if (config != null) {
			if (initialized && platformSdk.getNSExtComponent() != null
					&& platformSdk.getNSExtComponent().getCurrentAppId() != null) {
				return platformSdk.getNSExtComponent().getCurrentAppId();
			}
			return config.config.get("appid");
		}
		return "";

	}

	
	/**
	 * 提交游戏具体信息
	 * 
	 * @param context
	 *            当前上下文
	 * @param info
	 *            游戏角色信息
	 */
	public void submitGameInfo(Activity context, NSRoleInfo info) {
		// info must be non-null; info.toJson() is called before any check. With no plugin yet
		// nothing is submitted.
		logger.info("提交游戏信息：" + info.toJson());
		// Refetched on each submit, so it follows whatever ext component the plugin currently
		// exposes.
		extComponent = platformSdk != null ? platformSdk.getNSExtComponent() : null;
		if (extComponent != null) {
			extComponent.submitLoginGameRole(context, info);
		}
	}
	
	/**
	 * 获取 NSDK 的版本号信息
	 * 
	 * @return 版本号字符串
	 */
	public String getSdkVersion() {
		return SdkConfig.sdkVersion;
	}
	
	/**
	 * Called by the plugin when its init ends; only INIT_SUCCESS changes initialized, and every
	 * code, success or not, is passed on to the game's listener.
	 */
	public void onInitCallback(int code, String msg, SDKState st) {
		logger.info("[init] state:" + st + ", code:" + code + ", response:"
				+ msg);
		if(code == NSdkStatusCode.INIT_SUCCESS) {
			initialized = true;
		}
		initListener.callback(code,msg);
	}
	
	// login回调通知
	public void onLoginCallback(int code, NSLoginResult msg,
			SDKState st) {
		// msg must be non-null, since its fields are read for the log before the listener runs.
		logger.info(String.format("[login] state:%s, code:%s, sid:%s, uid:%s, msg:%s",st.toString(),code,msg.sid,msg.uid,msg.msg));
		// Cleared before the listener runs, so the listener can start a new login at once.
		loginInProgress = false;
			
		if (loginListener != null) {
			loginListener.callback(code, msg);
		}
	}
	
	// 支付回调通知
	public void onPayCallback(int code, String msg) {
		logger.info("[pay] code is " + code + " and the message is " + msg);
		if (payListener != null) {
			payListener.callback(code, msg);
		}
	}
	
	public void onAccountSwitchCallBack(int code, String msg) {
		logger.info("[AccountSwitch] code is " + code + " and the message is " + msg);
		// Clears the same flag as the login callback, so account switch and login are both allowed
		// again.
		loginInProgress = false;
		if (accountSwitchListener != null) {
			accountSwitchListener.callback(code, msg);
		}
	}
	
	/**
	 * msg is always null here, as Void has no other value.
	 */
	public void onExitCallBack(int code, Void msg) {
		logger.info("[exit] code is " + code + " and the message is " + msg);
		if (exitListener != null) {
			exitListener.callback(code, msg);
		}
	}
	
	/**
	 * Lifecycle forwarders: each one logs and then dispatches to ComponentManager only after init
	 * has succeeded; the game activity calls each from its matching Activity callback.
	 */
	public void onActivityResult(Activity act, int requestCode, int resultCode,
			Intent data) {
		logger.info("=====onActivityResult=====");
		if (initialized) {
			componentManager.dispatchActivityResult(act, requestCode,
					resultCode, data);
		}
	}

	public void onBackPressed(Activity act) {
		logger.info("=====onBackPressed=====");
		if (initialized) {
			componentManager.dispatchBackPressed(act);
		}
	}

	public void onStart(Activity act) {
		logger.info("=====onPause=====");
		// onStart and onResume also clear loginInProgress, so coming back from a platform screen
		// allows login again even if no callback arrived.
		loginInProgress = false;
		if (initialized) {
			componentManager.dispatchStart(act);
		}
	}

	public void onPause(Activity act) {
		logger.info("=====onPause=====");
		if (initialized) {
			componentManager.dispatchPause(act);
		}
	}

	public void onResume(Activity act) {
		logger.info("=====onResume=====");
		loginInProgress = false;
		if (initialized) {
			componentManager.dispatchResume(act);
		}
	}

	public void onStop(Activity act) {
		logger.info("=====onStop=====");
		if (initialized) {
			componentManager.dispatchStop(act);
		}
	}

	public void onDestroy(Activity act) {
		logger.info("=====onDestroy=====");
		if (initialized) {
			componentManager.dispatchDestroy(act);
		}
	}
	
	public void onRestart(Activity act) {
		logger.info("=====onRestart=====");
		if (initialized) {
			componentManager.dispatchRestart(act);
		}
	}
	
	public void onNewIntent(Activity act, Intent newIntent) {
		logger.info("=====onNewIntent=====");
		if (initialized) {
			componentManager.dispatchNewIntent(act, newIntent);
		}
	}
	
	public void onConfigurationChanged(Activity act, Configuration newConfig) {
		logger.info("=====onConfigurationChanged=====");
		if (initialized) {
			componentManager.dispatchConfigurationChanged(act, newConfig);
		}
	}
	
	/**
	 * Called from NSdkApplication.attachBaseContext after the config is loaded; creates the class
	 * named in NSdkAppProxy through its no-arg constructor and hands it the loaded config map. A
	 * failed lookup or construction is only logged and leaves appProxy null, so the application
	 * callbacks skip it.
	 */
	void newApplication(Application app) {
		if (appProxy == null) {
			String applicationName = ManifestUtil.getMetaValue(app,"NSdkAppProxy");
			if(!TextUtils.isEmpty(applicationName)){
				try {
					appProxy = (ApplicationListener)Class.forName(applicationName).newInstance();
					appProxy.setConfig(ChannelConfig.getInstance().config);
				} catch (ClassNotFoundException e) {
					logger.error("The class named " + applicationName + " is not found:" , e);
				} catch (InstantiationException e) {
					logger.error(applicationName + "no such a constructor():" , e);
				} catch (Exception e) {
					logger.error("new application instance exception:" , e);
				}
			}
		}
	}
	
	/**
	 * Used by NSdkExt's constructor; it dereferences platformSdk, so it works only after init has
	 * created the plugin.
	 */
	ExtComponent newNSExtComp() {
		return platformSdk.getNSExtComponent();
	}
	
	/**
	 * The first call creates the instance; later calls return that same object.
	 */
	public static NSdk getInstance() {
		if (instance == null) {
			instance = new NSdk();
		}
		return instance;
	}
}
