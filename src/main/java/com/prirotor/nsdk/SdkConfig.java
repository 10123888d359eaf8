/*
 * Static settings shared across the SDK, filled by ChannelConfig.init from the XML config.
 */
package com.prirotor.nsdk;

import com.prirotor.nsdk.bean.NSAppInfo;

/**
 * SDK的相关配置信息
 *
 */
public final class SdkConfig {
    /**
     * 当前游戏或应用的信息
     */
    public static NSAppInfo appInfo = null;

    /**
     * SDK版本号
     */
    public static String sdkVersion = null;

    static int logLevel = 1;
    static boolean debugMode = false;
    static String apiServer = "";
    static String payServer = "";

    public static boolean isDebug(){
        return debugMode;
    }

    public static int getLogLevel(){
        return logLevel;
    }

    /**
     * Before ChannelConfig.init sets payServer, this yields only "/sign".
     */
    public static String getSignUrl() {
        return payServer + "/sign";
    }
}
