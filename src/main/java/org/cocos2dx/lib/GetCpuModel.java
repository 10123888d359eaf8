/*
 * Exposes a native CPU-model lookup as one static Java method.
 */
package org.cocos2dx.lib;

public class GetCpuModel {

    public static String getCpuModel(){
        return nativeGetCpuModel();
    }

    private static native String nativeGetCpuModel();

}
