// Stand-in for the game's native code, which can't be had here (see README.md).
package org.cocos2dx.lib;

import java.security.MessageDigest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native code behind YHGetMD5 (a Robolectric shadow): the MD5 hex of the
 * input's UTF-8 bytes, and the GL size the engine was given.
 */
@Implements(YHGetMD5.class)
public class ShadowYHGetMD5 {
    public static int glWidth = 0;
    public static int glHeight = 0;

    @Implementation
    protected static String nativeGetMD5(String input) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Implementation
    protected static void nativeInitCocos2dxOpenGL(int width, int height) {
        glWidth = width;
        glHeight = height;
    }
}
