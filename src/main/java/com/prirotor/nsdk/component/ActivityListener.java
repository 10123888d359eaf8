package com.prirotor.nsdk.component;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 唯一的个Activity组件
 *
 */
public interface ActivityListener {
    /*
     ***************************************************************************
     *onActivityResult方法
     ***************************************************************************
     */

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /*
     ***************************************************************************
     * onBackPressed方法
     ***************************************************************************
     */

    public abstract void onBackPressed(Activity activity);

    /*
     ***************************************************************************
     * onStart方法
     ***************************************************************************
     */

    public abstract void onStart(Activity activity);

    /*
     ***************************************************************************
     * onPause方法
     ***************************************************************************
     */

    public abstract void onPause(Activity activity);

    /*
     ***************************************************************************
     * onResume方法
     ***************************************************************************
     */

    public abstract void onResume(Activity activity);

    /*
     ***************************************************************************
     * onStop方法
     ***************************************************************************
     */

    public abstract void onStop(Activity activity);

    /*
     ***************************************************************************
     * onDestroy方法
     ***************************************************************************
     */

    public abstract void onDestroy(Activity activity);

    /*
     ***************************************************************************
     * onRestart方法
     ***************************************************************************
     */

    public abstract void onRestart(Activity activity);

    /*
     ***************************************************************************
     * onNewIntent方法
     ***************************************************************************
     */

    public abstract void onNewIntent(Activity activity, Intent data);

    /*
     ***************************************************************************
     * onConfigurationChanged方法
     ***************************************************************************
     */

    public abstract void onConfigurationChanged(Activity activity, Configuration configuration);
}
