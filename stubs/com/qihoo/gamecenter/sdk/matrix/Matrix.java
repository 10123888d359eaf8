// Stand-in for 360 game SDK, which can't be had here (see README.md).
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the 360 game SDK (sign-in and billing that can't be had here). It answers each call
 * by its intent's function_code on the main thread after the call returns, as the SDK's screens
 * would: init 2091; login (257) and switch account (258) a new access token; pay (1025) unpaid;
 * exit (2050) that the player chose to quit; logout (265) done. It keeps what it was handed so a
 * run can show it. Only a test's own call sets another answer or raises the switch event.
 */
public final class Matrix {
    private static final String TAG = "Matrix360";
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static CPCallBackMgr.MatrixCallBack matrixCallBack = null;
    private static Activity initActivity = null;
    private static final SparseArray<String> nextAnswers = new SparseArray<String>();

    /** Every intent handed to execute or invokeActivity, in order. */
    public static final List<Intent> intents = new ArrayList<Intent>();
    /** Every statistics event. */
    public static final List<HashMap<String, Object>> statEvents = new ArrayList<HashMap<String, Object>>();
    /** Lifecycle calls by name, in order. */
    public static final List<String> lifecycle = new ArrayList<String>();

    private Matrix() {
    }

    public static void init(Activity activity, CPCallBackMgr.MatrixCallBack callBack) {
        initActivity = activity;
        matrixCallBack = callBack;
        answerEvent(activity, 2091);
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        dispatch(intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        dispatch(intent, callback);
    }

    public static void statEventInfo(Context context, HashMap<String, Object> params) {
        Log.i(TAG, "statEventInfo " + params);
        statEvents.add(params);
    }

    /** A test's own call: the answer to the next call with this function code. */
    public static void setNextAnswer(int functionCode, String data) {
        nextAnswers.put(functionCode, data);
    }

    /** A test's own call: the SDK's own account-switch event, raised from its floating window. */
    public static void raiseAccountSwitch() {
        answerEvent(initActivity, 258);
    }

    public static void onStart(Activity activity) {
        lifecycle.add("onStart");
    }

    public static void onResume(Activity activity) {
        lifecycle.add("onResume");
    }

    public static void onPause(Activity activity) {
        lifecycle.add("onPause");
    }

    public static void onStop(Activity activity) {
        lifecycle.add("onStop");
    }

    public static void onRestart(Activity activity) {
        lifecycle.add("onRestart");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        lifecycle.add("onNewIntent");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lifecycle.add("onActivityResult");
    }

    public static void destroy(Activity activity) {
        lifecycle.add("destroy");
    }

    private static void answerEvent(final Activity activity, final int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (matrixCallBack != null) {
                    matrixCallBack.execute(activity, code, "");
                }
            }
        });
    }

    private static void dispatch(Intent intent, final IDispatcherCallback callback) {
        int code = intent.getIntExtra("function_code", 0);
        Log.i(TAG, "function_code " + code);
        intents.add(intent);
        String answer = nextAnswers.get(code);
        nextAnswers.remove(code);
        if (answer == null) {
            answer = defaultAnswer(code);
        }
        if (callback == null || answer == null) {
            return;
        }
        final String data = answer;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(data);
            }
        });
    }

    private static String defaultAnswer(int code) {
        switch (code) {
            case 257:
            case 258:
                return "{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}";
            case 1025:
                return "{\"error_code\":1,\"error_msg\":\"unpaid\"}";
            case 2050:
                return "{\"which\":2}";
            case 265:
                return "{\"errno\":0}";
            default:
                return null;
        }
    }
}
