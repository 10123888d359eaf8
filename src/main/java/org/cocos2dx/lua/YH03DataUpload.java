/*
 * Builds pipe-delimited telemetry records for game events (payment, exceptions, guide and click
 * records, first launch, registration, patch download) and posts them to a collection server off
 * the caller's thread. Each public event method fills a fresh ArrayList<String> field by field,
 * from static values in YH03DeviceInfo and, for events that arrive as a JSON string, from that
 * JSON's keys. It then hands the list to uploadWithArray, which starts a thread running
 * uploadWithArrayEx. That method joins the fields, wraps them in a one-element JSON array with a
 * headers object, and posts to serverUrl; a non-200 reply triggers one resend to serverUrl_backUp.
 * The launch record waits for two static flags, set through initUrlSuccess and initOpenGLSuccess,
 * and is sent at most once while the class is loaded.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;

import com.prirotor.nsdk.NSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class YH03DataUpload {
	/**
	 * Primary endpoint. setYH03DataUploadUrl replaces it, and the post callback compares a failed
	 * post's address with it to decide whether to fall back.
	 */
	public static String serverUrl = "http://203.0.113.10:9096";
	/**
	 * Target of the single resend in uploadWithArrayEx; nothing in this class reassigns it.
	 */
	public static String serverUrl_backUp = "http://203.0.113.10:9096";
	private static String preferenceKey = "ka9d91jn";
	/**
	 * Together with isInitOpenGLSuccess, this gates model_open; the launch record is built only
	 * once both are true.
	 */
	private static boolean isInitUrlSuccess = false;
	private static boolean isInitOpenGLSuccess = false;
	/**
	 * Set to true before the launch record is built, so a failure while building or posting never
	 * causes a second launch record.
	 */
	private static boolean isSendFirstOpen = false;
	/**
	 * Filler for unused or unknown columns, so every field keeps its fixed position in the joined
	 * record.
	 */
	private static final String EMPTY_FIELD = "";
	
	/**
	 * A null value becomes an empty field rather than being skipped, so the column count of a
	 * record never depends on which values are missing; a null list is ignored.
	 */
	private static void addDataToArray(ArrayList<String> array, String value) {
        if(array != null) {
        	if(value == null) {
        		array.add(EMPTY_FIELD);
        	} else {
        		array.add(value);
        	}
        }
    }
	
	// Joins the fields with "|" separators
	private static String arrayToString(ArrayList<String> array) {
		// Starts empty, so any exception during the join (for example a null list) makes the
		// method return an empty string instead of throwing.
		String cmd = "";
		try {
			StringBuilder sb = new StringBuilder();
			// Empty for the first field only, so no leading "|" is written; for the fields "a", ""
			// and "b" the result is "a||b".
			String separator = "";
			for (String str : array) {
				// A null element fails this check and is skipped; addDataToArray never inserts
				// nulls, so every field it adds is written.
				if(str instanceof String) {
					sb.append(separator);
					if (!separator.equals("|")) {
						separator = "|";
					}
					sb.append(str);
				}
			}
			cmd = sb.toString();
		} catch (Exception e) {
			
		}
		return cmd;
	}
	
	/**
	 * Parses the JSON first; malformed input, or a present key whose value getString rejects,
	 * throws into the empty catch and drops the whole record.
	 */
	public static void client_LuaRecharge(final String luaCmdJsonString) {
		try {
			JSONObject luaCmdJson = new JSONObject(luaCmdJsonString);
			// The same timestamp fills both the first and the fourth field.
			String timeNow = getTimeString();
			ArrayList<String> array = new ArrayList<String>();
			addDataToArray(array, timeNow);
			addDataToArray(array, "core_pay");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, timeNow);
			addDataToArray(array, "pay");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, YH03DeviceInfo.userAccount);
			addDataToArray(array, EMPTY_FIELD);
			// Each optional JSON key is checked with has() so that a missing key yields an empty
			// field rather than an exception.
			addDataToArray(array, luaCmdJson.has("roleId") ? luaCmdJson.getString("roleId") : EMPTY_FIELD);
			addDataToArray(array, YH03DeviceInfo.registerChannel);
			addDataToArray(array, YH03DeviceInfo.loginChannel);
			addDataToArray(array, "4");
			addDataToArray(array, YH03DeviceInfo.accountCreateTime);
			addDataToArray(array, luaCmdJson.has("roleCreateTime") ? luaCmdJson.getString("roleCreateTime") : EMPTY_FIELD);
			addDataToArray(array, YH03DeviceInfo.clientVersionFull);
			addDataToArray(array, luaCmdJson.has("roleVipLv") ? luaCmdJson.getString("roleVipLv") : EMPTY_FIELD);
			addDataToArray(array, luaCmdJson.has("roleLv") ? luaCmdJson.getString("roleLv") : EMPTY_FIELD);
			addDataToArray(array, luaCmdJson.has("roleFightCapacity") ? luaCmdJson.getString("roleFightCapacity") : EMPTY_FIELD);
			addDataToArray(array, luaCmdJson.has("roleClass") ? luaCmdJson.getString("roleClass") : EMPTY_FIELD);
			addDataToArray(array, luaCmdJson.has("roleClassLv") ? luaCmdJson.getString("roleClassLv") : EMPTY_FIELD);
			addDataToArray(array, luaCmdJson.has("diamond") ? luaCmdJson.getString("diamond") : EMPTY_FIELD);
			addDataToArray(array, luaCmdJson.has("rmb") ? luaCmdJson.getString("rmb") : EMPTY_FIELD);
			addDataToArray(array, luaCmdJson.has("enterPoint ") ? luaCmdJson.getString("enterPoint ") : EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, luaCmdJson.has("optCode") ? luaCmdJson.getString("optCode") : EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, "1");
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			uploadWithArray(array);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Unlike the other records, the fourth field holds the exception name instead of a second copy
	 * of the timestamp.
	 */
	public static void client_exception(boolean isCrash, String exceptionName) {
		try {
			String timeNow = getTimeString();
			ArrayList<String> array = new ArrayList<String>();
			addDataToArray(array, timeNow);
			addDataToArray(array, "core_client");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, exceptionName);
			addDataToArray(array, "exception");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, YH03DeviceInfo.userAccount);
			addDataToArray(array, YH03DeviceInfo.roleId);
			addDataToArray(array, YH03DeviceInfo.registerChannel);
			addDataToArray(array, YH03DeviceInfo.loginChannel);
			addDataToArray(array, "4");
			addDataToArray(array, YH03DeviceInfo.accountCreateTime);
			addDataToArray(array, YH03DeviceInfo.getServiceProviderName());
			addDataToArray(array, YH03DeviceInfo.netWorkType);
			addDataToArray(array, YH03DeviceInfo.phoneModel);
			addDataToArray(array, YH03DeviceInfo.clientVersionFull);
			addDataToArray(array, YH03DeviceInfo.ipAddress);
			addDataToArray(array, YH03DeviceInfo.imei);
			addDataToArray(array, YH03DeviceInfo.MACAddress);
			addDataToArray(array, NSdk.getInstance().getSdkVersion());
			addDataToArray(array, AppActivity.getAppInfo().appId);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			// isCrash selects both this type tag and whether the last field gets a detail string.
			addDataToArray(array, isCrash ? "exception_crash" : "exception_weak");
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, "1");
			// For a crash the last field reads "reason:1#ram:" followed by totalMemSize, for
			// example "reason:1#ram:2048" when it is 2048; %d needs an integral value, and a
			// format error would be caught below and the record dropped.
			addDataToArray(array, isCrash ? String.format("reason:1#ram:%d", YH03DeviceInfo.totalMemSize) : EMPTY_FIELD);
        	uploadWithArray(array);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same layout as client_luaClickRecord, but the fixed code is "240" and the two JSON guide ids
	 * fill the twenty-second and twenty-third fields.
	 */
	public static void client_guildRecord(String cmdString) {
		try {
			JSONObject cmdJson = new JSONObject(cmdString);
			String timeNow = getTimeString();
			ArrayList<String> array = new ArrayList<String>();
			addDataToArray(array, timeNow);
			addDataToArray(array, "dynamic_4");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, timeNow);
			addDataToArray(array, "240");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, YH03DeviceInfo.userAccount);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, cmdJson.has("roleId") ? cmdJson.getString("roleId") : EMPTY_FIELD);
			addDataToArray(array, YH03DeviceInfo.registerChannel);
			addDataToArray(array, YH03DeviceInfo.loginChannel);
			addDataToArray(array, "4");
			addDataToArray(array, YH03DeviceInfo.accountCreateTime);
			addDataToArray(array, cmdJson.has("roleCreateTime") ? cmdJson.getString("roleCreateTime") : EMPTY_FIELD);
			addDataToArray(array, YH03DeviceInfo.clientVersionFull);
			addDataToArray(array, cmdJson.has("roleVipLv") ? cmdJson.getString("roleVipLv") : EMPTY_FIELD);
			addDataToArray(array, cmdJson.has("roleLv") ? cmdJson.getString("roleLv") : EMPTY_FIELD);
			addDataToArray(array, cmdJson.has("roleFightCapacity") ? cmdJson.getString("roleFightCapacity") : EMPTY_FIELD);
			addDataToArray(array, cmdJson.has("roleClass") ? cmdJson.getString("roleClass") : EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, cmdJson.has("groupGuideId") ? cmdJson.getString("groupGuideId") : EMPTY_FIELD);
			addDataToArray(array, cmdJson.has("subGuideId") ? cmdJson.getString("subGuideId") : EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, "1");
			addDataToArray(array, EMPTY_FIELD);
			uploadWithArray(array);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Malformed JSON drops the record through the empty catch; only pageId and optCode differ in
	 * content from the guild record.
	 */
	public static void client_luaClickRecord(final String clickJsonString) {
		try {
			JSONObject clickJson = new JSONObject(clickJsonString);
			String timeNow = getTimeString();
			ArrayList<String> array = new ArrayList<String>();
			addDataToArray(array, timeNow);
			addDataToArray(array, "dynamic_4");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, timeNow);
			addDataToArray(array, "269");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, YH03DeviceInfo.userAccount);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, clickJson.has("roleId") ? clickJson.getString("roleId") : EMPTY_FIELD);
			addDataToArray(array, YH03DeviceInfo.registerChannel);
			addDataToArray(array, YH03DeviceInfo.loginChannel);
			addDataToArray(array, "4");
			addDataToArray(array, YH03DeviceInfo.accountCreateTime);
			addDataToArray(array, clickJson.has("roleCreateTime") ? clickJson.getString("roleCreateTime") : EMPTY_FIELD);
			addDataToArray(array, YH03DeviceInfo.clientVersionFull);
			addDataToArray(array, clickJson.has("roleVipLv") ? clickJson.getString("roleVipLv") : EMPTY_FIELD);
			addDataToArray(array, clickJson.has("roleLv") ? clickJson.getString("roleLv") : EMPTY_FIELD);
			addDataToArray(array, clickJson.has("roleFightCapacity") ? clickJson.getString("roleFightCapacity") : EMPTY_FIELD);
			addDataToArray(array, clickJson.has("roleClass") ? clickJson.getString("roleClass") : EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, clickJson.has("pageId") ? clickJson.getString("pageId") : EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, clickJson.has("optCode") ? clickJson.getString("optCode") : EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, "1");
			addDataToArray(array, EMPTY_FIELD);
			uploadWithArray(array);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * A new formatter per call means no formatter state is shared between the threads that build
	 * records; it uses the default time zone and a 24-hour clock.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getTimeString() {
		String timeNow = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(Calendar.getInstance().getTime());
		return timeNow;
	}
	
	/**
	 * Stores the flag and, when it is true, tries model_open, which sends only if the URL flag is
	 * already set too, so either init call may come first.
	 */
	public static void initOpenGLSuccess(boolean yes) {
		YH03DataUpload.isInitOpenGLSuccess = yes;
		if(YH03DataUpload.isInitOpenGLSuccess) {
			YH03DataUpload.model_open();
		}
	}
	
	/**
	 * Passing false clears the flag but cannot undo a launch record that was already sent.
	 */
	public static void initUrlSuccess(boolean yes) {
		YH03DataUpload.isInitUrlSuccess = yes;
		if(YH03DataUpload.isInitUrlSuccess) {
			YH03DataUpload.model_open();
		}
	}
	
	// Sent once, after both the upload URL and OpenGL are initialized
	public static synchronized void model_open() {
		try {
			// The method is synchronized, so the check and the setting of isSendFirstOpen happen
			// together and two concurrent init calls cannot both send the record.
			if(isInitUrlSuccess && isInitOpenGLSuccess && !isSendFirstOpen) {
				isSendFirstOpen = true;
				String timeNow = getTimeString();
				ArrayList<String> array = new ArrayList<String>();
				addDataToArray(array, timeNow);
				addDataToArray(array, "user_info");
				addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
				addDataToArray(array, timeNow);
				addDataToArray(array, "model_open");
				addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
				addDataToArray(array, YH03DeviceInfo.userAccount);
				addDataToArray(array, YH03DeviceInfo.roleId);
				addDataToArray(array, YH03DeviceInfo.registerChannel);
				addDataToArray(array, YH03DeviceInfo.loginChannel);
				addDataToArray(array, "4");
				addDataToArray(array, YH03DeviceInfo.accountCreateTime);
				addDataToArray(array, YH03DeviceInfo.getServiceProviderName());
				addDataToArray(array, YH03DeviceInfo.netWorkType);
				addDataToArray(array, YH03DeviceInfo.phoneBrand);
				addDataToArray(array, YH03DeviceInfo.phoneModel);
				addDataToArray(array, YH03DeviceInfo.clientVersionFull);
				addDataToArray(array, YH03DeviceInfo.ipAddress);
				addDataToArray(array, YH03DeviceInfo.imei);
				addDataToArray(array, YH03DeviceInfo.MACAddress);
				addDataToArray(array, NSdk.getInstance().getSdkVersion());
				addDataToArray(array, AppActivity.getAppInfo().appId);
				addDataToArray(array, YH03DeviceInfo.osVersion);
				addDataToArray(array, "android");
				addDataToArray(array, EMPTY_FIELD);
				addDataToArray(array, YH03DeviceInfo.CPUModel);
				addDataToArray(array, String.valueOf(YH03DeviceInfo.CPUFreq));
				addDataToArray(array, String.valueOf(YH03DeviceInfo.CPUCores));
				addDataToArray(array, EMPTY_FIELD);
				addDataToArray(array, EMPTY_FIELD);
				addDataToArray(array, EMPTY_FIELD);
        		addDataToArray(array, String.valueOf(YH03DeviceInfo.totalMemSize));
        		addDataToArray(array, String.valueOf(YH03DeviceInfo.freeMemSize));
        		addDataToArray(array, "0");
        		addDataToArray(array, String.valueOf(YH03DeviceInfo.internalStorageTotalSize));
        		addDataToArray(array, String.valueOf(YH03DeviceInfo.internalStorageFreeSize));
        		addDataToArray(array, String.valueOf(YH03DeviceInfo.externalStorageTotalSize));
        		addDataToArray(array, String.valueOf(YH03DeviceInfo.externalStorageFreeSize));
        		// Width and height joined by "*", for example 1080 and 1920 give "1080*1920".
        		addDataToArray(array, String.format("%d*%d", YH03DeviceInfo.screenWidth, YH03DeviceInfo.screenHeight));
        		addDataToArray(array, YH03DeviceInfo.baseBandVersion);
        		addDataToArray(array, YH03DeviceInfo.kernelVersion);
        		addDataToArray(array, YH03DeviceInfo.GL_RENDERER_String);
        		addDataToArray(array, YH03DeviceInfo.GL_VENDOR_String);
        		addDataToArray(array, YH03DeviceInfo.GL_VERSION_String);
        		addDataToArray(array, EMPTY_FIELD);
        		addDataToArray(array, EMPTY_FIELD);
        		addDataToArray(array, YH03DeviceInfo.clientVersionName);
            	// Unlike model_regist, this record ends with two filler fields and
            	// clientVersionName.
            	uploadWithArray(array);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same device fields as model_open but with no once-only guard, so every call sends a
	 * registration record.
	 */
	public static void model_regist() {
		try {
			String timeNow = getTimeString();
			ArrayList<String> array = new ArrayList<String>();
			addDataToArray(array, timeNow);
			addDataToArray(array, "user_info");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, timeNow);
			addDataToArray(array, "model_reg");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, YH03DeviceInfo.userAccount);
			addDataToArray(array, YH03DeviceInfo.roleId);
			addDataToArray(array, YH03DeviceInfo.registerChannel);
			addDataToArray(array, YH03DeviceInfo.loginChannel);
			addDataToArray(array, "4");
			addDataToArray(array, YH03DeviceInfo.accountCreateTime);
			addDataToArray(array, YH03DeviceInfo.getServiceProviderName());
			addDataToArray(array, YH03DeviceInfo.netWorkType);
			addDataToArray(array, YH03DeviceInfo.phoneBrand);
			addDataToArray(array, YH03DeviceInfo.phoneModel);
			addDataToArray(array, YH03DeviceInfo.clientVersionFull);
			addDataToArray(array, YH03DeviceInfo.ipAddress);
			addDataToArray(array, YH03DeviceInfo.imei);
			addDataToArray(array, YH03DeviceInfo.MACAddress);
			addDataToArray(array, NSdk.getInstance().getSdkVersion());
			addDataToArray(array, AppActivity.getAppInfo().appId);
			addDataToArray(array, YH03DeviceInfo.osVersion);
			addDataToArray(array, "android");
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, YH03DeviceInfo.CPUModel);
			addDataToArray(array, String.valueOf(YH03DeviceInfo.CPUFreq));
			addDataToArray(array, String.valueOf(YH03DeviceInfo.CPUCores));
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
    		addDataToArray(array, String.valueOf(YH03DeviceInfo.totalMemSize));
    		addDataToArray(array, String.valueOf(YH03DeviceInfo.freeMemSize));
    		addDataToArray(array, "0");
    		addDataToArray(array, String.valueOf(YH03DeviceInfo.internalStorageTotalSize));
    		addDataToArray(array, String.valueOf(YH03DeviceInfo.internalStorageFreeSize));
    		addDataToArray(array, String.valueOf(YH03DeviceInfo.externalStorageTotalSize));
    		addDataToArray(array, String.valueOf(YH03DeviceInfo.externalStorageFreeSize));
    		addDataToArray(array, String.format("%d*%d", YH03DeviceInfo.screenWidth, YH03DeviceInfo.screenHeight));
    		addDataToArray(array, YH03DeviceInfo.baseBandVersion);
    		addDataToArray(array, YH03DeviceInfo.kernelVersion);
    		addDataToArray(array, YH03DeviceInfo.GL_RENDERER_String);
    		addDataToArray(array, YH03DeviceInfo.GL_VENDOR_String);
    		addDataToArray(array, YH03DeviceInfo.GL_VERSION_String);
    		addDataToArray(array, EMPTY_FIELD);
        	uploadWithArray(array);
		} catch (Exception e) {
		}
	}
	
	/**
	 * A result of 1 counts as success; any other value is reported as the reason code in the
	 * detail field.
	 */
	public static void patchDownloadWithResult(int result, String clientVersionShort, int size, long timeUse) {
		try {
			String timeNow = getTimeString();
			ArrayList<String> array = new ArrayList<String>();
			addDataToArray(array, timeNow);
			addDataToArray(array, "core_client");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, timeNow);
			addDataToArray(array, "patch");
			addDataToArray(array, String.valueOf(YH03DeviceInfo.serverId));
			addDataToArray(array, YH03DeviceInfo.userAccount);
			addDataToArray(array, YH03DeviceInfo.roleId);
			addDataToArray(array, YH03DeviceInfo.registerChannel);
			addDataToArray(array, YH03DeviceInfo.loginChannel);
			addDataToArray(array, "4");
			addDataToArray(array, YH03DeviceInfo.accountCreateTime);
			addDataToArray(array, YH03DeviceInfo.getServiceProviderName());
			addDataToArray(array, YH03DeviceInfo.netWorkType);
			addDataToArray(array, YH03DeviceInfo.phoneModel);
			addDataToArray(array, YH03DeviceInfo.clientVersionFull);
			addDataToArray(array, YH03DeviceInfo.ipAddress);
			addDataToArray(array, YH03DeviceInfo.imei);
			addDataToArray(array, YH03DeviceInfo.MACAddress);
			addDataToArray(array, NSdk.getInstance().getSdkVersion());
			addDataToArray(array, AppActivity.getAppInfo().appId);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, result == 1 ? "patch_finish" : "patch_exception");
			addDataToArray(array, EMPTY_FIELD);
			addDataToArray(array, "1");
			if(result == 1) { //成功
				// size is divided by 1024, so 2048 gives 2.00; the zero branch yields the same 0.0
				// that the division would.
				double sizeMB = (size == 0) ? size : (size * 1.0 / 1024.0);
				// timeUse is divided by 1000, so 1500 gives 1.50.
				double timeSecond = (timeUse == 0) ? timeUse : (timeUse * 1.0 / 1000.0);
				// Produces for example
				// "last_client_version:1.2#time_download:1.50#size_patch:2.00"; the failure branch
				// adds the reason code and leaves out the time.
				addDataToArray(array, String.format("last_client_version:%s#time_download:%.02f#size_patch:%.02f", clientVersionShort, timeSecond, sizeMB));
			} else {
				double sizeMB = (size == 0) ? size : (size * 1.0 / 1024.0);
				addDataToArray(array, String.format("reason:%d#last_client_version:%s#size_patch:%.02f", result, clientVersionShort, sizeMB));
			}
        	uploadWithArray(array);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * serverUrl is changed on the calling thread before YH03CrashReporter.doWork() runs, and the
	 * URL flag is set on a new thread, so building the launch record never runs on the caller's
	 * thread.
	 */
	public static void setYH03DataUploadUrl(final String url) {
		serverUrl = url;
		YH03CrashReporter.doWork();
		new Thread(new Runnable() {
			@Override
			public void run() {
				YH03DataUpload.initUrlSuccess(true);
			}
		}).start();
	}
	
	/**
	 * Each record gets its own thread and the caller returns at once; the list is shared by
	 * reference, which is safe here only because every event method builds a new list and never
	 * touches it afterwards.
	 */
	private static void uploadWithArray(final ArrayList<String> array) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					uploadWithArrayEx(array);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The posted text is a JSON array holding one object: "body" is the joined record and
	 * "headers" has the fixed "versions" and "project" values; any exception silently drops the
	 * record.
	 */
	private static void uploadWithArrayEx(ArrayList<String> array) {
		try {
			String body = arrayToString(array);
	        
	        JSONObject headers = new JSONObject();
	        headers.put("versions", "Android test");
	        headers.put("project", "YH03");
	        
	        JSONObject contentJson = new JSONObject();
	        contentJson.put("body", body);
	        contentJson.put("headers", headers);
	        
	        JSONArray postJson = new JSONArray();
	        postJson.put(contentJson);
	        
	        // On failure against the primary URL, resend to the backup URL
	        YH03HttpClientDelegate delegate = new YH03HttpClientDelegate() {
				@Override
				public void postResult(YH03HttpClient.PostObject postObject, HttpResponse response) {
					try {
						// Stays -1 when there is no response or status line, which the check below
						// treats as a failure like any non-200 code.
						int status = -1;
						if (response != null && response.getStatusLine() != null) {
							status = response.getStatusLine().getStatusCode();
						}
			
						if (status != org.apache.http.HttpStatus.SC_OK) {
							// Only a failure against the primary URL is resent; the resend passes
							// a null delegate, so its own result goes unchecked and no further
							// retry follows.
							if(postObject.address.equals(serverUrl)) {
								YH03HttpClient.post(serverUrl_backUp, postObject.content, true, null);
							}
						}
					} catch (Exception e) {
						
					}
				}
			};
			
			// Reads serverUrl at send time, so a URL set after the record was queued still
			// applies; the delegate's postResult decides on the fallback.
			YH03HttpClient.post(serverUrl, postJson.toString(), false, delegate);
		} catch (Exception e) {
			
		}
	}
}
