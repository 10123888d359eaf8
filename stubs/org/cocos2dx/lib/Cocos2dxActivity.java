// Stand-in for cocos2d-x engine, Java side, which can't be had here (see README.md).
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the cocos2d-x engine's Java activity; the engine itself is not in this project.
 * onCreate stands in for loading the game's native libraries and lays out a FrameLayout holding
 * the GL view. The GL thread is stood in for by the main looper, so GL work runs in call order.
 */
public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private static boolean sLoadLibrariesFinish = false;

    protected FrameLayout mFrameLayout = null;
    protected Cocos2dxGLSurfaceView mGLSurfaceView = null;
    private Handler mGLHandler = null;

    public static Context getContext() {
        return sContext;
    }

    public static boolean isLoadLibrariesFinish() {
        return sLoadLibrariesFinish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        sLoadLibrariesFinish = true;
        mGLHandler = new Handler(Looper.getMainLooper());

        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }

    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }
}
