/*
 * Listens for connectivity-change broadcasts and classifies the active network as 0 (none), 1
 * (WiFi) or 2 (other). It sends that code as "InternetStatus" JSON to the native side on the GL
 * thread through YH03Cpp2LuaProtocol. Exceptions in either step are discarded.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.json.JSONObject;

public class ConnectivityListener extends BroadcastReceiver {
	/**
	 * These codes are the values sent as InternetStatus.
	 */
	private final byte NotReachable = 0;
	private final byte ReachableViaWiFi = 1;
    private final byte ReachableViaWWAN = 2;
	
	@SuppressWarnings("deprecation")
	private byte getNetStatus() {
		boolean netConnected = false;
		boolean isWifiNet = true;
		
		ConnectivityManager connectivity = (ConnectivityManager) AppActivity.getAppActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
			netConnected = true;
			
			int netType = info.getType();
			if (netType != ConnectivityManager.TYPE_WIFI) {
				isWifiNet = false;
			}
		}
		byte status;
		if (!netConnected)
			status = NotReachable;
		else if (isWifiNet)
			status = ReachableViaWiFi;
		else
			status = ReachableViaWWAN;
		
		return status;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.i("ConnectivityListener", "onReceive");
    	
    	try {
			final String action = "android.net.conn.CONNECTIVITY_CHANGE";
			// Broadcasts with any other action are ignored.
			if (action.equals(intent.getAction())) {
				Log.i("ConnectivityListener", "CONNECTIVITY_CHANGE");
				
				// The status is read on the broadcast thread and captured as a final value, so the
				// GL-thread runnable sends this snapshot.
				final byte status = getNetStatus();

		    	AppActivity.getAppActivity().runOnGLThread(new Runnable(){
                    public void run() {
                        JSONObject updateinfo = new JSONObject();
                        try{
                            updateinfo.put("InternetStatus", status);
                            Log.i("ConnectivityListener", "status" + String.valueOf(status));
                            YH03Cpp2LuaProtocol.java2CUpdateInfo_Helper(YH03Cpp2LuaProtocol.CppDetectNetworkDisconnected, updateinfo.toString());
                        }catch (Exception e){
                        }

                    }});

		    	Log.i("ConnectivityListener", "finish");
			}
    	}
    	catch(Exception ex) {}
    }
}
