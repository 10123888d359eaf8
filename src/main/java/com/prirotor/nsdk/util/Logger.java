/*
 * Sends SDK log messages to android.util.Log under one tag, and drops each message whose level is
 * below the threshold that SdkConfig gives at the time of the call. Each public method pairs one
 * level with one Log call, with or without a throwable.
 */
package com.prirotor.nsdk.util;

import android.util.Log;

import com.prirotor.nsdk.SdkConfig;

/**
 * NSDK log, written through android.util.Log under one tag. A message prints when its level is at
 * or above SdkConfig.getLogLevel(): debug 1, info 2, warn 3, error 4.
 */
public final class Logger {
    private static final String TAG = "NSDK";
    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;
    private static final int ERROR = 4;

    private static Logger instance = null;

    private Logger() {
    }

    public static Logger getInstance() {
        if (instance == null) instance = new Logger();
        return instance;
    }

    /**
     * The threshold is read again on every call, so a change in SdkConfig applies at once. With a
     * log level of 3, debug (1) and info (2) are dropped while warn (3) and error (4) print.
     */
    private boolean enabled(int level) {
        return level >= SdkConfig.getLogLevel();
    }

    public void debug(String msg) {
        if (enabled(DEBUG)) Log.d(TAG, msg);
    }

    public void debug(String msg, Throwable tr) {
        if (enabled(DEBUG)) Log.d(TAG, msg, tr);
    }

    public void info(String msg) {
        if (enabled(INFO)) Log.i(TAG, msg);
    }

    public void info(String msg, Throwable tr) {
        if (enabled(INFO)) Log.i(TAG, msg, tr);
    }

    public void warn(String msg) {
        if (enabled(WARN)) Log.w(TAG, msg);
    }

    public void warn(String msg, Throwable tr) {
        if (enabled(WARN)) Log.w(TAG, msg, tr);
    }

    public void error(String msg) {
        if (enabled(ERROR)) Log.e(TAG, msg);
    }

    public void error(String msg, Throwable tr) {
        if (enabled(ERROR)) Log.e(TAG, msg, tr);
    }
}
