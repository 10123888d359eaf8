/*
 * Runs the game's main activity. It starts the channel SDK with the app id and key from the
 * manifest, places the loading layout and launch video over the game view, and passes every
 * lifecycle event on to NSdk. Results go back to Lua as JSON strings through
 * YH03Cpp2LuaProtocol.java2CUpdateInfo_Helper. The static entry points all act on the instance
 * stored by onCreate, so they work only after onCreate has run. Most of them post their work to
 * the UI thread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prirotor.nsdk.NSdk;
import com.prirotor.nsdk.NSdkListener;
import com.prirotor.nsdk.NSdkStatusCode;
import com.prirotor.nsdk.bean.NSAppInfo;
import com.prirotor.nsdk.bean.NSLoginResult;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.bean.NSRoleInfo;
import com.prirotor.nsdk.util.ManifestUtil;
import com.tencent.tp.TP2Sdk;

import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.YHVideoHelper;
import org.json.JSONObject;

/**
 * The game's main activity: it starts the channel SDK, shows the loading screen and the launch
 * video over the game, and serves the calls that Lua makes through YH03Lua2CppProtocol.
 */
public class AppActivity extends Cocos2dxActivity implements LaunchVideoPlayer.OnFinishListener {
	private static final String TAG = "AppActivity";

	/**
	 * Stays null until onCreate, and every static entry point that uses it throws
	 * NullPointerException if called earlier.
	 */
	private static AppActivity appActivity = null;
	/**
	 * Holds null fields when the manifest has no NSdkAppId or NSdkAppKey, because ManifestUtil
	 * returns null for absent keys.
	 */
	private static NSAppInfo appInfo = null;
	/** Set by the first message from Lua: the Lua side is running. */
	private static boolean luaInitSuccess = false;
	/**
	 * Removed and set to null only once, by luaInitSuccess.
	 */
	private static DownloadLayout downloadLayout = null;

	/**
	 * Set to null when the video finishes, so onResume and onPause stop reaching it.
	 */
	private LaunchVideoPlayer launchVideoPlayer = null;
	private ConnectivityListener connectivityListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appActivity = this;

		appInfo = new NSAppInfo();
		appInfo.appId = ManifestUtil.getMetaValue(this, "NSdkAppId");
		appInfo.appKey = ManifestUtil.getMetaValue(this, "NSdkAppKey");

		// Each account switch result goes to Lua under UpdateSwitchAccount as {"code":…, "msg":…}.
		NSdk.getInstance().setAccountSwitchListener(new NSdkListener<String>() {
			@Override
			public void callback(int code, String result) {
				try {
					JSONObject json = new JSONObject();
					json.put("code", code);
					json.put("msg", result);
					YH03Cpp2LuaProtocol.java2CUpdateInfo_Helper(YH03Cpp2LuaProtocol.UpdateSwitchAccount, json.toString());
				} catch (Exception e) {
					Log.e(TAG, "account switch result", e);
				}
			}
		});
		// A failed init is only logged, and the activity still builds its views.
		try {
			NSdk.getInstance().init(this, appInfo, new NSdkListener<String>() {
				@Override
				public void callback(int code, String result) {
					Log.i(TAG, "NSdk init: " + code + " " + result);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "NSdk init", e);
		}

		new YHVideoHelper(this, mFrameLayout);

		// FrameLayout draws later children on top, so this full-size layout covers the views added
		// to mFrameLayout before it.
		downloadLayout = new DownloadLayout(this);
		mFrameLayout.addView(downloadLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		launchVideoPlayer = new LaunchVideoPlayer(mFrameLayout, this);

		connectivityListener = new ConnectivityListener();
		registerReceiver(connectivityListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Chains to the current default handler, so the crash file is written first and the
		// earlier handler still runs.
		Thread.setDefaultUncaughtExceptionHandler(new YH03JavaCrashHandler(Thread.getDefaultUncaughtExceptionHandler()));

		YH03DeviceInfo.initNetworkType(this);
		// Device info and the OpenGL-ready upload run on the GL thread, after the UI thread work
		// above.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				YH03DeviceInfo.init(AppActivity.this, null);
				YH03DataUpload.initOpenGLSuccess(true);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		NSdk.getInstance().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NSdk.getInstance().onResume(this);
		if (launchVideoPlayer != null) {
			launchVideoPlayer.resume();
		}
		// While this flag is on, messages to Lua may be sent only between onResume and onPause.
		if (YH03Cpp2LuaProtocol.dontSendMessageWhenActivityPaused) {
			YH03Cpp2LuaProtocol.setAllowSendJava2CUpdateInfo(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		NSdk.getInstance().onPause(this);
		if (launchVideoPlayer != null) {
			launchVideoPlayer.pause();
		}
		if (YH03Cpp2LuaProtocol.dontSendMessageWhenActivityPaused) {
			YH03Cpp2LuaProtocol.setAllowSendJava2CUpdateInfo(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		NSdk.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		// NSdk is told before the receiver is unregistered and before super.onDestroy runs.
		NSdk.getInstance().onDestroy(this);
		if (connectivityListener != null) {
			unregisterReceiver(connectivityListener);
			connectivityListener = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		NSdk.getInstance().onRestart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		NSdk.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		NSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NSdk.getInstance().onConfigurationChanged(this, newConfig);
	}

	@Override
	public void onBackPressed() {
		// Only NSdk gets the back key, and super is not called, so the activity does not finish on
		// its own.
		NSdk.getInstance().onBackPressed(this);
	}

	@Override
	public void OnLaunchVideoPlay() {
		Log.i(TAG, "launch video playing");
	}

	@Override
	public void OnLaunchVideoFinish() {
		Log.i(TAG, "launch video finished");
		// The player is cleared only once, and later lifecycle calls skip it.
		if (launchVideoPlayer != null) {
			launchVideoPlayer.clear();
			launchVideoPlayer = null;
		}
	}

	public static AppActivity getAppActivity() {
		return appActivity;
	}

	public static NSAppInfo getAppInfo() {
		return appInfo;
	}

	public static void setluaInitSuccess() {
		luaInitSuccess = true;
	}

	public static boolean isLuaInitSuccess() {
		return luaInitSuccess;
	}

	/**
	 * The Lua scene is ready: the loading screen goes and the queued messages are sent.
	 */
	public static void luaInitSuccess() {
		// The view is removed later on the UI thread, but the queued messages are sent at once on
		// the caller's thread, without waiting for the removal.
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (downloadLayout != null) {
					ViewGroup parent = (ViewGroup) downloadLayout.getParent();
					if (parent != null) {
						parent.removeView(downloadLayout);
					}
					downloadLayout = null;
				}
			}
		});
		YH03Cpp2LuaProtocol.sendJava2CInfoInList();
	}

	public static void YHNDK_Login(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					NSdk.getInstance().login(activity, new NSdkListener<NSLoginResult>() {
						@Override
						public void callback(int code, NSLoginResult result) {
							// Any code other than success is only logged, and Lua is not told.
							if (code != NSdkStatusCode.LOGIN_SUCCESS) {
								Log.i(TAG, "login: " + code + " " + result.msg);
								return;
							}
							// The uid is stored for LuaErrorReporter before Lua is told.
							LuaErrorReporter.sdk_uid = result.uid;
							try {
								JSONObject json = new JSONObject();
								// Lua receives {"uid", "sid", "channel"}, and the channel is read
								// from NSdk at the time of the call.
								json.put("uid", result.uid);
								json.put("sid", result.sid);
								json.put("channel", NSdk.getInstance().getChannel());
								YH03Cpp2LuaProtocol.java2CUpdateInfo_Helper(YH03Cpp2LuaProtocol.YHSdkLoginSuccess, json.toString());
							} catch (Exception e) {
								Log.e(TAG, "login result", e);
							}
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "login", e);
				}
			}
		});
	}

	public static void YHNDK_SwitchUser() {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The result arrives through the switch listener that onCreate registers.
				NSdk.getInstance().accountSwitch(appActivity);
			}
		});
	}

	public static void YHNDK_Pay(final String json) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The JSON is parsed on the UI thread, and a parse error is logged with no pay
					// call made. The pay result is only logged.
					NSdk.getInstance().pay(appActivity, fromJson(new NSPayInfo(), json), new NSdkListener<String>() {
						@Override
						public void callback(int code, String result) {
							Log.i(TAG, "pay: " + code + " " + result);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "pay", e);
				}
			}
		});
	}

	public static void YHNDK_SubmitGameInfo(final String json) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					NSdk.getInstance().submitGameInfo(appActivity, fromJson(new NSRoleInfo(), json));
				} catch (Exception e) {
					Log.e(TAG, "submit game info", e);
				}
			}
		});
	}

	/**
	 * Fills the bean's public int and String fields from the JSON keys of the same names.
	 */
	private static <T> T fromJson(T bean, String json) throws Exception {
		// For example, {"roleId":"r1","serverId":3} sets the String field roleId and the int field
		// serverId. Absent keys leave fields as they were, and fields of other types are skipped.
		// A non-numeric value for an int field throws, and the whole call fails.
		JSONObject obj = new JSONObject(json);
		// getFields returns only public fields, inherited ones included.
		for (Field field : bean.getClass().getFields()) {
			if (!obj.has(field.getName())) {
				continue;
			}
			if (field.getType() == int.class) {
				field.setInt(bean, obj.getInt(field.getName()));
			} else if (field.getType() == String.class) {
				field.set(bean, obj.getString(field.getName()));
			}
		}
		return bean;
	}

	public static void openUrl(String url) {
		try {
			// An intent that no activity can handle is caught and logged.
			appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Log.e(TAG, "open url " + url, e);
		}
	}

	/**
	 * Starts the app's launch activity anew in a cleared task and finishes this one.
	 */
	public static void restartSelf() {
		// The process is killed right after the new task is started, so the static state here,
		// such as appActivity and luaInitSuccess, starts over.
		Intent intent = appActivity.getPackageManager().getLaunchIntentForPackage(appActivity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		appActivity.startActivity(intent);
		appActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Runs on the caller's thread, with no post to the UI thread.
	 */
	public static void TP2SdkInit() {
		TP2Sdk.init(appActivity);
	}

	public static void onTP2Login(int accountType, int worldId, String openId, String roleId) {
		TP2Sdk.onUserLogin(accountType, worldId, openId, roleId);
	}

	public static void onLuaSetKeepScreenOn(String json) {
		try {
			// A keepScreenOn value of 1 sets the flag and any other number clears it. A missing
			// key or bad JSON is logged and changes nothing.
			final boolean keepScreenOn = new JSONObject(json).getInt("keepScreenOn") == 1;
			appActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (keepScreenOn) {
						appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "keep screen on " + json, e);
		}
	}

	/**
	 * Asks the channel how to exit: 50 finishes the game, 51 keeps it.
	 */
	public static void exitApplication() {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					NSdk.getInstance().exit(appActivity, new NSdkListener<Void>() {
						@Override
						public void callback(int code, Void result) {
							Log.i(TAG, "exit: " + code);
							// Only EXIT_COMFIRM finishes the activity, and every other code just
							// logs.
							if (code == NSdkStatusCode.EXIT_COMFIRM) {
								appActivity.finish();
							}
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "exit", e);
				}
			}
		});
	}
}
