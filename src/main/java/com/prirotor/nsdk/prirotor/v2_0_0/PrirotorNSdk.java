/*
 * Adapts the YhSDK client to the BaseSdkAdapter interface and tracks progress in the inherited
 * state field, moving from Default through Initing and Inited to Login and Logined. init builds an
 * AppInfo from SdkConfig and the channel string, picks debug or release mode from the "debug"
 * config entry, then starts initSDK. A login request that arrives before init has succeeded sets
 * loginPending and starts init, and the init success callback then performs the login. Payment is
 * refused below Inited and otherwise reports a no-callback status as soon as the pay call returns.
 */
package com.prirotor.nsdk.prirotor.v2_0_0;

import android.app.Activity;

import com.prirotor.nsdk.NSdkStatusCode;
import com.prirotor.nsdk.SDKState;
import com.prirotor.nsdk.SdkConfig;
import com.prirotor.nsdk.bean.NSLoginResult;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.component.BaseSdkAdapter;
import com.prirotor.nsdk.component.ExtComponent;
import com.prirotor.nsdk.util.Logger;
import com.prirotor.sdk.AppInfo;
import com.prirotor.sdk.Mode;
import com.prirotor.sdk.YhCallbackListener;
import com.prirotor.sdk.YhSDK;

import java.util.Map;

public class PrirotorNSdk extends BaseSdkAdapter {

    /**
     * Singleton fetched once at construction; login, logout, startPay and setSdkMode go through
     * it, while initSDK calls YhSDK.getInstance() directly.
     */
    private YhSDK sdk = null;
    private AppInfo appInfo = null;
    /**
     * Set when login arrives before init has succeeded, read by the init success callback to log
     * in right away, and cleared once a login call actually starts.
     */
    boolean loginPending = false;

    public PrirotorNSdk() {
        super();

        sdk = YhSDK.getInstance();
    }

    @Override
    public ExtComponent getNSExtComponent() {
        // Replaces the inherited extComponent on every call with one whose getCurrentAppId reads
        // SdkConfig.appInfo.appId at call time, then defers to the base getter.
        super.extComponent = new ExtComponent() {
            @Override
            public String getCurrentAppId() {
                return SdkConfig.appInfo.appId;
            }
        };
        return super.getNSExtComponent();
    }

    private void parseAppInfo(Map<String, String> config) {
        try {
            appInfo = new AppInfo();
            appInfo.appId = SdkConfig.appInfo.appId;
            appInfo.appKey = SdkConfig.appInfo.appKey;

            // The channel is split on "@" and its first two parts are joined with "|": "abc@def"
            // gives ext "abc|def" and "abc@def@ghi" also gives "abc|def", while a channel without
            // "@" leaves ext unset; any exception, such as a null channel, is logged and the
            // partly filled appInfo is kept.
            String market = nsdk.getChannel();
            String[] subs = market.split("@");
            if (subs != null && subs.length > 1)
                appInfo.ext = subs[0] + "|" + subs[1];
        } catch (Exception e) {
            Logger.getInstance().error("转换成appinfo时出现异常：", e);
        }
    }

    private void initSDK(final Activity activity) {
        // Initing is set before the asynchronous call so that login and startPay, which compare
        // ordinals, still treat the SDK as not ready until the callback runs.
        super.state = SDKState.Initing;
        try {
            YhSDK.getInstance().init(activity, appInfo, new YhCallbackListener<String>() {
                @Override
                public void callback(int code, String result) {
                    if (code == 0) {
                        PrirotorNSdk.this.state = SDKState.Inited;
                        nsdk.onInitCallback(NSdkStatusCode.INIT_SUCCESS, "初始化成功", PrirotorNSdk.this.state);
                        if (loginPending)
                            login(activity);
                    } else {
                        // A failed init drops back to Default, so the next login call runs initSDK
                        // again.
                        PrirotorNSdk.this.state = SDKState.Default;
                        nsdk.onInitCallback(NSdkStatusCode.INIT_FAILURE, result, PrirotorNSdk.this.state);
                    }
                }
            });
        } catch (Exception e) {
            Logger.getInstance().error("[银汉] 初始化异常：", e);
        }
    }

    @Override
    public void init(Activity activity, Map<String, String> config) {
        parseAppInfo(config);
        // parseBoolean is true only for "true" in any letter case, so a missing or other value
        // selects release mode.
        boolean is_dev = Boolean.parseBoolean(config.get("debug"));
        if (is_dev) {
            sdk.setSdkMode(Mode.debug);
        } else {
            sdk.setSdkMode(Mode.release);
        }
        initSDK(activity);
    }

    @Override
    public void login(Activity activity) {
        // Before init has completed (Default or Initing), login waits for a successful init.
        if (state.ordinal() < SDKState.Inited.ordinal()) {
            loginPending = true;
            initSDK(activity);
        } else {
            // Login is set before the asynchronous call; the callback moves it on to Logined or
            // back to Inited.
            this.state = SDKState.Login;
            loginPending = false;
            try {
                sdk.login(activity, new YhCallbackListener<String>() {
                    @Override
                    public void callback(int code, String result) {
                        if (code == 0) {
                            PrirotorNSdk.this.state = SDKState.Logined;
                            nsdk.onLoginCallback(NSdkStatusCode.LOGIN_SUCCESS, new NSLoginResult("", result, "登录成功", true), PrirotorNSdk.this.state);
                        } else if (code == 300) {
                            PrirotorNSdk.this.state = SDKState.Inited;
                            nsdk.onLoginCallback(NSdkStatusCode.LOGIN_FAILURE, new NSLoginResult("", "", result, false), PrirotorNSdk.this.state);
                        }

                    }
                });
            } catch (Exception e) {
                Logger.getInstance().error("银汉SDK登录异常：", e);
            }
        }
    }

    @Override
    public void accountSwitch(Activity activity) {
        // Switching accounts runs the same flow as login, including the deferred init when the SDK
        // is not ready.
        this.login(activity);
    }

    @Override
    public void logout(Activity activity) {
        // Logout is only forwarded; neither the adapter state nor any callback is changed here.
        sdk.logout();
    }

    @Override
    protected void startPay(Activity activity, NSPayInfo payInfo, String orderID, String extend) {
        if (state.ordinal() < SDKState.Inited.ordinal()) {
            // A pay request made before init has finished is reported through the init callback
            // with the current state, and no payment starts.
            nsdk.onInitCallback(NSdkStatusCode.INIT_FAILURE, "该SDK还没有被初始化", state);
            return;
        }
        try {
            sdk.startPay(activity, orderID, payInfo.uid, payInfo.productName,
                    payInfo.price, payInfo.gameName);
            // PAY_NOCALLBACK is reported as soon as startPay returns, not when payment completes;
            // if startPay throws, the stack trace is printed and no pay callback is sent.
            nsdk.onPayCallback(NSdkStatusCode.PAY_NOCALLBACK, "该渠道没有支付回调");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
