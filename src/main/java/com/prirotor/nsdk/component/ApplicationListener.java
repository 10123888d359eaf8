/*
 * Callback contract for plugins that hook the Application lifecycle: attaching the base context,
 * creation and configuration changes, plus receiving settings as a map.
 */
package com.prirotor.nsdk.component;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Map;

public interface ApplicationListener {
    /*
     ***************************************************************************
     * attachBaseContext方法
     ***************************************************************************
     */

    public abstract void attachBaseContext(Application application, Context base);

    /*
     ***************************************************************************
     * onAppCreate方法
     ***************************************************************************
     */

    public abstract void onAppCreate(Application application);

    /*
     ***************************************************************************
     * onAppConfigChanged方法
     ***************************************************************************
     */

    public abstract void onAppConfigChanged(Application application, Configuration configuration);

    /**
     * Receives string settings as key-value pairs.
     */
    public abstract void setConfig(Map<String, String> config);
}
