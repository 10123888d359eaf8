/*
 * Computes request signatures as the lowercase hex MD5 of the bytes it is given.
 */
package com.prirotor.nsdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures.
 */
public final class SignUtil {

    private SignUtil() {
    }

    /**
     * The MD5 of data as 32 lowercase hex characters.
     */
    public static String digest(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : md5) {
                // The mask makes the byte an int from 0 to 255. Without it a byte of -1 would
                // format as ffffffff instead of ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on the Java platform, so this is turned into an unchecked exception
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
