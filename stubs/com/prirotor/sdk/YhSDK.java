// Stand-in for the maker's own SDK, which can't be had here (see README.md).
package com.prirotor.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the maker's own sign-in and billing SDK (can't be had here). Answers come on the
 * main thread after the call returns: init 0 when the app id and key are set, otherwise 1 with a
 * message; login 0 with a new session token, or 300 with a message before init, unless a test's
 * own call set the next answer. startPay takes no money: it only keeps the order.
 */
public final class YhSDK {
    private static final String TAG = "YhSDK";
    private static YhSDK instance = null;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Mode mode = Mode.release;
    private boolean initialized = false;
    private Integer nextLoginCode = null;
    private String nextLoginResult = null;

    /** The last order handed to startPay, and how often logout was called. */
    public String lastPayOrder = null;
    public int logoutCount = 0;

    private YhSDK() {
    }

    public static YhSDK getInstance() {
        if (instance == null) instance = new YhSDK();
        return instance;
    }

    public void setSdkMode(Mode mode) {
        this.mode = mode;
    }

    public void init(Activity activity, AppInfo info, final YhCallbackListener<String> listener) {
        Log.i(TAG, "init in " + mode + " mode");
        initialized = info != null && !TextUtils.isEmpty(info.appId) && !TextUtils.isEmpty(info.appKey);
        if (initialized) {
            answer(listener, 0, "init ok");
        } else {
            answer(listener, 1, "appId或appKey为空");
        }
    }

    public void login(Activity activity, YhCallbackListener<String> listener) {
        if (nextLoginCode != null) {
            answer(listener, nextLoginCode, nextLoginResult);
            nextLoginCode = null;
            nextLoginResult = null;
        } else if (!initialized) {
            answer(listener, 300, "SDK未初始化");
        } else {
            answer(listener, 0, UUID.randomUUID().toString());
        }
    }

    /** A test's own call: the answer to the next login. */
    public void setNextLoginAnswer(int code, String result) {
        nextLoginCode = code;
        nextLoginResult = result;
    }

    public void logout() {
        logoutCount++;
        Log.i(TAG, "logout");
    }

    public void startPay(Activity activity, String order, String uid, String productName, int price,
            String gameName) {
        Log.i(TAG, "startPay " + order + " " + uid + " " + productName + " " + price + " " + gameName);
        lastPayOrder = order;
    }

    private void answer(final YhCallbackListener<String> listener, final int code, final String result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.callback(code, result);
            }
        });
    }
}
