/*
 * Lifecycle stages of an SDK adapter; BaseSdkAdapter.state starts at Default.
 */
package com.prirotor.nsdk;

public enum SDKState {
    Default,
    Initing,
    Inited,
    Login,
    Logined;
}
