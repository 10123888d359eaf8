// Stand-in for 360 game SDK, which can't be had here (see README.md).
package com.qihoo.gamecenter.sdk.common;

/**
 * Stand-in for the 360 game SDK (a sign-in and billing service that can't be had here): the
 * answer of one of its screens, as JSON text.
 */
public interface IDispatcherCallback {
    void onFinished(String data);
}
