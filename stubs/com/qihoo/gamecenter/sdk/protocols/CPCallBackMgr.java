// Stand-in for 360 game SDK, which can't be had here (see README.md).
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

/**
 * Stand-in for the 360 game SDK: the SDK's own events (2091 init done, 258 account switched).
 */
public class CPCallBackMgr {

    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String data);
    }
}
