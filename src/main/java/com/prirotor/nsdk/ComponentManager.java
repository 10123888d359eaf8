/*
 * Holds the single activity-lifecycle plugin and forwards each Activity callback to it.
 * initComponent asks PluginFactory for the plugin registered under the activity type name. Until
 * that call succeeds, every dispatch method does nothing, because each one checks for null first.
 */
package com.prirotor.nsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.prirotor.nsdk.component.ActivityListener;
import com.prirotor.nsdk.util.Logger;

final class ComponentManager {
    private ActivityListener activityComponent = null;
    private Logger logger = null;

    private ComponentManager() {
        logger = Logger.getInstance();
    }

    /*
     ***********************************************************************
     * 初始化组件，创建插件
     ***********************************************************************
     */
    public void initComponent() {
        // Only a null field triggers creation, so once a plugin is held, repeated calls keep the
        // same plugin; after a failure, a later call tries again.
        if (activityComponent == null) {
            try {
                // Unsupported keys make createPlugin return null, which leaves the field null; a
                // class that does not implement ActivityListener fails the cast and is caught
                // below.
                activityComponent = (ActivityListener) PluginFactory.getInstance().createPlugin(ComponentType.activity.toString());
            } catch (Exception e) {
                // Failures are only logged at debug level, so the SDK goes on running without
                // activity forwarding.
                logger.debug("组件初始化异常：", e);
            }
        }
    }

    public void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activityComponent != null) {
            activityComponent.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void dispatchBackPressed(Activity activity) {
        if (activityComponent != null) {
            activityComponent.onBackPressed(activity);
        }
    }

    public void dispatchStart(Activity activity) {
        if (activityComponent != null) {
            activityComponent.onStart(activity);
        }
    }

    public void dispatchPause(Activity activity) {
        if (activityComponent != null) {
            activityComponent.onPause(activity);
        }
    }

    public void dispatchResume(Activity activity) {
        if (activityComponent != null) {
            activityComponent.onResume(activity);
        }
    }

    public void dispatchStop(Activity activity) {
        if (activityComponent != null) {
            activityComponent.onStop(activity);
        }
    }

    public void dispatchDestroy(Activity activity) {
        if (activityComponent != null) {
            activityComponent.onDestroy(activity);
        }
    }

    public void dispatchRestart(Activity activity) {
        if (activityComponent != null) {
            activityComponent.onRestart(activity);
        }
    }

    public void dispatchNewIntent(Activity activity, Intent intent) {
        if (activityComponent != null) {
            activityComponent.onNewIntent(activity, intent);
        }
    }

    public void dispatchConfigurationChanged(Activity activity, Configuration newConfig) {
        if (activityComponent != null) {
            activityComponent.onConfigurationChanged(activity, newConfig);
        }
    }

    public static ComponentManager getInstance() {
        if (instance == null) instance = new ComponentManager();
        return instance;
    }

    private static ComponentManager instance = null;
}
