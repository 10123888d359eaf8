/*
 * Posts Lua error reports as JSON to a fixed HTTP endpoint through YH03HttpClient. report merges
 * the error text with app, SDK and device fields from getReportDict, and drops reports that come
 * within 2 seconds of the last post. sdk_uid and uploadUrlString are public statics that callers
 * may overwrite.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.prirotor.nsdk.NSdk;
import com.prirotor.nsdk.bean.NSAppInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class LuaErrorReporter
{
	/**
	 * Sent as SDKUid; it holds the placeholder value until a caller sets it.
	 */
	public static String sdk_uid = "empty";
	public static String uploadUrlString = "http://203.0.113.10:21102";
	
	private static HashMap<String,String> reporterDict = null;
	/**
	 * Value from getCurrentSeconds at the last post.
	 */
	private static long lasttime = 0;

	private static long getCurrentSeconds()
	{
		// nanoTime is a monotonic clock rather than wall time, so the result only has meaning as a
		// difference; the division truncates to whole seconds.
		return System.nanoTime()/1000000000;
	}
	
	public static String getDeviceType()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static HashMap<String,String> getReportDict()
	{
		// Formats the local time in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		String date = sdf.format(Calendar.getInstance().getTime());
		HashMap<String,String> hashMap = getReportDictEx();
		hashMap.put("OccurDateTime", date);
		return hashMap;
	}
	
	public static HashMap<String,String> getReportDictEx()
	{
		// Rebuilds the shared static map on each call. If a lookup throws, the fields put before
		// it remain and the rest are missing. The three channel keys all take the same getChannel
		// value.
		reporterDict = new HashMap<String,String>();
		try
		{
			Context ctx = AppActivity.getContext();
			PackageManager pm = ctx.getPackageManager();
			String packName = ctx.getPackageName();
			PackageInfo pi = pm.getPackageInfo(packName, 0);
			NSAppInfo appInfo = AppActivity.getAppInfo();
			NSdk sdk = NSdk.getInstance();
			String deviceArch = System.getProperty("os.arch");
		    
			reporterDict.put("clientVersion", pi.versionName);
			reporterDict.put("clientBuild", String.valueOf(pi.versionCode));
			reporterDict.put("SDKAppId", appInfo.appId);
			reporterDict.put("SDKChannel",sdk.getChannel());
			reporterDict.put("SDKChannelId",sdk.getChannel());
			reporterDict.put("SDKSubChannelId",sdk.getChannel());
			reporterDict.put("SDKVersion",sdk.getSdkVersion());
			reporterDict.put("SDKUid",sdk_uid);
			reporterDict.put("YH03Platform", "Android");
			reporterDict.put("DeviceType", getDeviceType());
			reporterDict.put("OSVersion",String.format("%s %s.%s(%d)", Build.VERSION.CODENAME, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, Build.VERSION.SDK_INT));
			reporterDict.put("BundleId", packName);
			reporterDict.put("CPUType",deviceArch);
		}
		catch (Exception e)
		{
			
		}
		return reporterDict;
	}
	
	public static void report(String content)
	{
		try
		{
			long currentSeconds = getCurrentSeconds();
			// Throttling drops reports rather than queuing them: with lasttime 100, a report at
			// 101 is dropped and one at 102 is sent.
			if(currentSeconds - lasttime >=2)
			{
				lasttime = currentSeconds;
				JSONObject jsonObject = new JSONObject();
				// The device and app fields added below use other keys, so they do not overwrite
				// lua_error.
				jsonObject.put("lua_error", content);
				
				HashMap<String,String> hashMap = getReportDict();
				Set<String> set = hashMap.keySet();
				Iterator<String> it = set.iterator();
				while(it.hasNext())
				{
					String key = it.next();
					jsonObject.put(key,hashMap.get(key));
				}
				
				YH03HttpClient.post(uploadUrlString, jsonObject.toString(), false, null);
			}
		}
		catch (Exception e)
		{
			Log.i("LuaErrorReporter", e.getLocalizedMessage());
		}
	}
}
