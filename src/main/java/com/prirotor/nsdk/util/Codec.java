package com.prirotor.nsdk.util;

import android.util.Base64;

/**
 * The Base64 format of sdkconf.xml's appid, appkey and ext values.
 */
public final class Codec {

    private Codec() {
    }

    /**
     * Throws IllegalArgumentException when the value is not Base64.
     */
    public static byte[] decode(String value) {
        return Base64.decode(value, Base64.DEFAULT);
    }
}
