// Stand-in for cocos2d-x engine, Java side, which can't be had here (see README.md).
package org.cocos2dx.lib;

/**
 * Stand-in for the cocos2d-x engine's helper: only the external files folder the game uses.
 */
public class Cocos2dxHelper {

    public static String getAndroidExternalFilesDir() {
        return Cocos2dxActivity.getContext().getExternalFilesDir(null).getAbsolutePath();
    }
}
