/*
 * Dispatches numbered requests from the Lua side to Android handlers. c2javaUpdateInfo takes a
 * request code and a JSON string, tells AppActivity that Lua initialised on every call, then runs
 * the handler for that code. The int constants are the codes both sides must agree on. A code with
 * no case here, such as LuaLocalPush or LuaCheckPatch, reaches default and does nothing.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class YH03Lua2CppProtocol {

	/**
	 * Codes are matched by integer value against what the Lua side sends, so renumbering one
	 * changes which handler every existing caller reaches.
	 */
	static public final int LuaSceneInitSuccess = 1;
	static public final int LuaAccountLogout = 2;
	static public final int LuaErrorReport = 3;
	static public final int UpdateUserInfo = 4;
	static public final int SendRegMessage = 5;
	static public final int LuaRequireSDKLogin = 6;
	static public final int LuaPaySDK = 7;
	static public final int LuaGuideRecord = 8;
	static public final int LuaSubmitGameInfo = 9;
	static public final int LuaSwitchPushNotificationOnOff = 10;
	static public final int LuaClickRecord = 11;
	static public final int LuaCreateRole = 12;
	static public final int LuaRecharge = 13;
	static public final int LuaConnectStatus = 14;
	static public final int LuaOpenUrl = 15;
	static public final int LuaLocalPush = 16;//设置本地推送
   static public final int LuaCheckPatch = 17;
	static public final int LuaRestartApp = 18;//重启apk的消息
	static public final int LuaRequireVibrate = 19;
	static public final int LuaShowHideBroadcastButton = 20;
    static public final int LuaEnableSafeSDK = 21;
	static public final int LuaKeepScreenOn = 22;
	
	/**
	 * jsonInfo is handed on as a raw string to the handlers that need it; cases such as
	 * LuaRestartApp or LuaRequireVibrate ignore it.
	 */
	public static void c2javaUpdateInfo(int updtype, String jsonInfo)
	{
		// Runs before the switch, so any call, even with an unknown code, sets this flag.
		AppActivity.setluaInitSuccess();
		switch(updtype)
		{
			case LuaSceneInitSuccess:
				AppActivity.luaInitSuccess();
				// Device info is sent back to Lua only after AppActivity has been told the scene
				// is ready.
				YH03DeviceInfo.sendDeviceInfoToLua();
				break;
			case LuaErrorReport:
				Log.i("LuaErrorReporter", "YH03Lua2CppProtocol.LuaErrorReport");
				LuaErrorReporter.report(jsonInfo);
				break;
			case UpdateUserInfo:
				YH03DeviceInfo.updateUserInfo(jsonInfo);
				break;
			case SendRegMessage:
				YH03DataUpload.model_regist();
				break;
			case LuaRequireSDKLogin:
				AppActivity.YHNDK_Login(AppActivity.getAppActivity());
				break;
			case LuaAccountLogout:
				AppActivity.YHNDK_SwitchUser();//logout在目前版本中是登出操作，就是切换账号的过程
				break;
			case LuaPaySDK:
				AppActivity.YHNDK_Pay(jsonInfo);
				break;
			case LuaGuideRecord:
				YH03DataUpload.client_guildRecord(jsonInfo);
				break;
			case LuaSubmitGameInfo:
				AppActivity.YHNDK_SubmitGameInfo(jsonInfo);
				break;
			case LuaClickRecord:
                YH03DataUpload.client_luaClickRecord(jsonInfo);
				break;
			case LuaRecharge:
				YH03DataUpload.client_LuaRecharge(jsonInfo);
				break;
			case LuaOpenUrl:
				AppActivity.openUrl(jsonInfo);
				break;
			case LuaRestartApp:
				AppActivity.restartSelf();
				break;
			case LuaRequireVibrate:
				// Vibrates for 500 ms; any exception, for example from a null service, is caught
				// and dropped, so the request then has no effect.
				try {
					Vibrator vb = (Vibrator) AppActivity.getAppActivity().getSystemService(Context.VIBRATOR_SERVICE);
					vb.vibrate(500);
				}catch (Exception e){

				}
				break;
            case LuaEnableSafeSDK:
                AppActivity.TP2SdkInit();
                break;
            case LuaKeepScreenOn:
            	AppActivity.onLuaSetKeepScreenOn(jsonInfo);
            	break;
			default:
				break;
		}
	}
}
