// Stand-in for androidpn push client, which can't be had here (see README.md).
package org.androidpn.client;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the androidpn push client (a push service that can't be had here): it keeps its
 * settings and logs the start; no connection is made.
 */
public class ServiceManager {
    private static final String TAG = "ServiceManager";

    /** The last push client started in this process. */
    public static ServiceManager lastStarted = null;

    public final String apiKey;
    public final String xmppHost;
    public final int xmppPort;
    public int notificationIcon = 0;

    public ServiceManager(Context context, String apiKey, String xmppHost, int xmppPort) {
        this.apiKey = apiKey;
        this.xmppHost = xmppHost;
        this.xmppPort = xmppPort;
    }

    public void setNotificationIcon(int iconId) {
        notificationIcon = iconId;
    }

    public void startService() {
        Log.i(TAG, "push service started for " + apiKey + " at " + xmppHost + ":" + xmppPort);
        lastStarted = this;
    }
}
