/*
 * Queues messages from Java to native C++ code and sends them in FIFO order on the GL thread. Each
 * message is appended to a shared list. A drain then runs only when sending is allowed, the native
 * libraries have finished loading and Lua has initialised; otherwise messages stay in the list.
 * Turning sending back on schedules a drain about 500 ms later, so messages queued while it was
 * off are then sent in order.
 */
package org.cocos2dx.lua;

import android.util.Log;

import java.util.LinkedList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class YH03Cpp2LuaProtocol {
    public static final boolean dontSendMessageWhenActivityPaused = true;

    //JAVA->C++ 发送设备信息
    public static final int UpdateDeviceInfo = 2;
    //JAVA->C++ 发送YH03的环境信息
    public static final int UpdateYH03Env = 3;
    //JAVA->C++ 当切换帐号的时候发送相关信息
    public static final int UpdateSwitchAccount = 4;
    //JAVA->C++ 手机收到断线信息的时候
    public static final int CppDetectNetworkDisconnected = 6;
    //JAVA->C++ 通知C++进入或离开前台
    public static final int CppEnterOrLeaveForeground = 7;
    //JAVA->C++ 通知C++是否现在拥有补丁
    public static final int CppNotifyHasPatch = 8;
    public static final int CppSwitchPushNotificationOnOff = 5;


    /**
     * SDK登录成功
     */
    public static final int YHSdkLoginSuccess = 1;

    /**
     * FIFO of pending messages. It is changed only inside GL-thread runnables, and the drain holds
     * its monitor.
     */
    private static LinkedList<Java2CObject> java2CObjectList = new LinkedList<Java2CObject>();
    //为false时消息只保存在队列中，设置为true后从队列中取出信息进行发送
    private static boolean allowSendJava2CUpdateInfo = true;

    /**
     * 在GL线程中将消息加入队列，然后发送队列中的消息
     *
     * @param protocolIndex 协议编号
     * @param infoString 消息内容
     */
    public static void java2CUpdateInfo_Helper(final int protocolIndex, final String infoString)
    {
        Log.i("yh03", "java2CUpdateInfo_Helper " + String.valueOf(protocolIndex) + " " + infoString);
        // The message is appended on the GL thread rather than the caller's thread, so appends and
        // drains run in the order they were posted.
        AppActivity.getAppActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Java2CObject co = new Java2CObject();
                co.protocol = protocolIndex;
                co.infoString = infoString;
                java2CObjectList.addLast(co);
                sendJava2CInfoInList();
            }
        });
    }

    /**
     * Posts a drain to the GL thread. Each blocked case logs a distinct marker and leaves the
     * queue untouched for a later call to flush.
     */
    public static void sendJava2CInfoInList()
    {
        Log.i("yh03", "sendJava2CInfoInList");
        AppActivity.getAppActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                synchronized (java2CObjectList) {
                    if(!allowSendJava2CUpdateInfo) {
                        Log.i("yh03", "sendJava2CInfoInList " + "(2)");
                    }else if (!Cocos2dxActivity.isLoadLibrariesFinish()){
                        Log.i("yh03", "sendJava2CInfoInList " + "(4)");
                    }else if (!AppActivity.isLuaInitSuccess()){
                        Log.i("yh03", "sendJava2CInfoInList " + "(5)");
                    }else{
                        // Removes each message before sending it, so a message is delivered at
                        // most once per drain and the list is empty afterwards.
                        for(;!java2CObjectList.isEmpty();){
                            Java2CObject co = java2CObjectList.removeFirst();
                            java2CUpdateInfo(co.protocol, co.infoString);
                            Log.i("yh03", "sendJava2CInfoInList " + "(3) "+String.valueOf(co.protocol)+" "+co.infoString);
                        }
                    }
                }
            }
        });
    }

    /**
     * Setting false only stops future drains. Setting true starts a background thread that waits
     * 500 ms and then asks for a drain, which itself posts again to the GL thread.
     */
    public static void setAllowSendJava2CUpdateInfo(boolean f)
    {
        allowSendJava2CUpdateInfo = f;
        Log.i("yh03", "setAllowSendJava2CUpdateInfo " + String.valueOf(f));
        if(allowSendJava2CUpdateInfo){
            // 延迟500毫秒后在GL线程中发送队列中的消息
            Thread _th = new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppActivity.getAppActivity().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            sendJava2CInfoInList();
                        }
                    });
                }
            };
            _th.start();
        }
    }

    /**
     * JAVA -> C++流程控制和消息推送
     * @param protocolIndex 协议编号
     * @param infoString 消息内容
     */
    static public native void java2CUpdateInfo(int protocolIndex, String infoString);
}
