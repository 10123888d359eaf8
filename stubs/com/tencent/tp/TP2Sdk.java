// Stand-in for the safe (TP2) SDK, which can't be had here (see README.md).
package com.tencent.tp;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the safe (TP2) SDK, a game-protection service that can't be had here: it keeps and
 * logs what it is given.
 */
public final class TP2Sdk {
    private static final String TAG = "TP2Sdk";

    public static boolean initialized = false;
    /** The last user login: account type, world id, open id, role id. */
    public static String lastLogin = null;

    private TP2Sdk() {
    }

    public static void init(Context context) {
        initialized = true;
        Log.i(TAG, "init");
    }

    public static void onUserLogin(int accountType, int worldId, String openId, String roleId) {
        lastLogin = accountType + "|" + worldId + "|" + openId + "|" + roleId;
        Log.i(TAG, "user login " + lastLogin);
    }
}
