/*
 * Gathers hardware, OS, network and app-version facts into public static fields and passes a
 * subset of them to the Lua side as a JSON string. init runs each collector once, in a fixed
 * order, then sets the initialized flag and calls sendDeviceInfoToLua. That method sends nothing
 * until both the flag and the Lua-ready check in AppActivity are true, so a later call can
 * complete the handoff. Most collectors catch their own exceptions and leave a default, so one
 * failed probe does not stop the others. updateUserInfo takes account data from the Lua side as
 * JSON, stores it in the remaining static fields, and can call AppActivity.onTP2Login and start a
 * push service.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.prirotor.game.skqz.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import org.androidpn.client.ServiceManager;
import org.json.JSONObject;

public class YH03DeviceInfo {
	/**
	 * Keeps only the per-core entries of the sysfs cpu directory, so the number of accepted files
	 * is the core count.
	 */
	private static class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Pattern.matches needs the whole name to match, so cpufreq and cpuidle are excluded,
			// and every cpuN is counted, cpu10 and above too.
			if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * The account fields below are filled only by updateUserInfo; these empty or zero values stand
	 * until it runs.
	 */
	public static int serverId = 0;
	public static String userAccount = "";
	public static String roleId = "";
	public static String accountCreateTime = "";
	public static String registerChannel = "";
	public static String loginChannel = "";
	/**
	 * When above zero, updateUserInfo calls AppActivity.onTP2Login on every update.
	 */
	public static int uploadToSafeSDK = 0;

	////////////////////////////////////////////////////////////////////////////
	// hardware info
	public static String netWorkType; // e.g. wifi,4g,3g,2g
	/**
	 * Holds the raw value from getSubscriberId; getServiceProviderName reduces it to a short code
	 * or a five-character prefix.
	 */
	public static String serviceProviderName; // e.g. 46000,46001,46002,46003
	public static String phoneBrand; // e.g. xiaomi
	public static String phoneModel; // e.g. "HM NOTE 1TD"
	public static String clientVersionCode; // e.g. "30"
	public static String clientVersionName; // e.g. "1.8.2"
	public static String clientVersionFull; // e.g. "1.8.2_30"
	/**
	 * Set only by initNetworkType, which init does not call.
	 */
	public static String imei;
	public static String MACAddress;
	public static String osVersion; // codename, release, incremental and SDK level
	public static int CPUCores; // e.g. 4
	public static String CPUModel; // e.g.
									// "Qualcomm(R) APQ8064(R) @1.5G"
	public static int CPUFreq; // e.g. 1500
	public static int totalMemSize; // e.g. 2016 (MB)
	public static int freeMemSize; // e.g. 884 (MB)
	public static int internalStorageTotalSize; // e.g. 13256 (MB)
	public static int internalStorageFreeSize; // e.g. 10506 (MB)
	public static int externalStorageTotalSize; // e.g. 29059 (MB)
	public static int externalStorageFreeSize; // e.g. 20536 (MB)
	public static int screenDpi; // e.g 480
	public static int screenWidth; // e.g. 480
	public static int screenHeight; // e.g. 800
	public static String baseBandVersion; // e.g. "5.2701167"
	public static String kernelVersion; // e.g. 3.4.0-perf+
	public static String ipAddress;
	public static String GL_RENDERER_String; // for opengl renderer
	public static String GL_VENDOR_String; // for opengl vendor
	public static String GL_VERSION_String; // for opengl version
	public static String GL_EXTENSIONS_String; // for
												// opengl extensions

	////////////////////////////////////////////////////////////////////////////

	private static boolean initialized = false;

	///////////////////////////////////////////////////////////////////////////

	private static void cloneCpuInfo(Context context) {
		// Core count falls back to 1 when the directory is missing or the listing fails.
		try {
			File dir = new File("/sys/devices/system/cpu/");
			if (dir.exists()) {
				File[] files = dir.listFiles(new CpuFilter());
				// listFiles can return null, which throws here; the catch below then sets 1.
				CPUCores = files.length;
			} else
				CPUCores = 1;
		}
		catch (Exception e1) {
			CPUCores = 1;
		}

		try {
			// The maximum frequency is read by running cat on the sysfs file; the value is in kHz.
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			File file = new File(args[1]);
			if (file.exists()) {
				ProcessBuilder cmd;
				Process process = null;
				try {
					cmd = new ProcessBuilder(args);
					cmd.redirectErrorStream(true);
					process = cmd.start();

					String cpuFreq = "";
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String str;
					while ((str = reader.readLine()) != null) {
						cpuFreq += str;
					}

					// Stripping every non-digit joins all digits of the output, e.g. "1512000"
					// stays 1512000. stderr is merged into stdout, so digits in any error text
					// would be joined in too.
					Pattern p = Pattern.compile("[^0-9]");
					Matcher m = p.matcher(cpuFreq);
					String frequence = m.replaceAll("").trim();
					if (frequence.equals(""))
						CPUFreq = 0;
					else {
						frequence = frequence.replaceAll(" ", "").trim();
						// Integer division truncates kHz to MHz, e.g. 1512000 / 1000 = 1512. A
						// digit run beyond int range throws NumberFormatException, which the outer
						// catch takes, leaving CPUFreq as it was.
						CPUFreq = Integer.parseInt(frequence) / 1000;
					}
				} catch (IOException ex) {
				}
			} else
				CPUFreq = 0;

		} catch (Exception e1) {
		}

		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			File file = new File(args[1]);
			// Preset so the value stays Unknown when no Hardware line exists or reading fails.
			CPUModel = "Unknown";

			if (file.exists()) {
				ProcessBuilder cmd;
				Process process = null;
				try {
					cmd = new ProcessBuilder(args);
					cmd.redirectErrorStream(true);
					process = cmd.start();

					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String str;
					// only the first "Hardware" line is considered
					while ((str = reader.readLine()) != null) {
						if (str.startsWith("Hardware")) {
							int pos = str.indexOf(':');
							// pos > 0 skips lines with no colon; e.g. "Hardware : APQ8064" yields
							// "APQ8064".
							if (pos > 0) {
								CPUModel = str.substring(pos + 1).trim();
							}
							break;
						}
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves both external sizes untouched when storage is not mounted or StatFs throws; unlike
	 * the internal version, it does not zero them first.
	 */
	private static void cloneExternalStorageInfo(Context context) {
		try {
			boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			if (sdCardExist) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdCardDir.getPath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				long availCount = sf.getAvailableBlocks();
				// The long product avoids int overflow before dividing down to MB, e.g. 7,438,848
				// blocks of 4096 bytes give 29058 MB.
				externalStorageTotalSize = (int) (blockCount * blockSize / 1024 / 1024);// MB
				externalStorageFreeSize = (int) (availCount * blockSize / 1024 / 1024);// MB
			}
		} catch (Exception e) {
		}
	}

	private static void cloneFreeMemSize(Context context) {
		try {
			// 得到ActivityManager
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// 创建ActivityManager.MemoryInfo对象
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			// 取得剩余的内存空间
			am.getMemoryInfo(mi);
			// availMem is in bytes, e.g. 926,941,184 / 1024 / 1024 = 884 MB; if the query throws,
			// 500 is used instead.
			freeMemSize = (int) (mi.availMem / 1024L / 1024L);
		} catch (Exception e) {
			e.printStackTrace();
			freeMemSize = 500;
		}
	}

	private static void cloneInternalStorageInfo(Context context) {
		// Zeroed first so a StatFs failure reports 0 rather than a value from an earlier run.
		internalStorageTotalSize = 0;
		internalStorageFreeSize = 0;
		try {
			File dataDir = Environment.getDataDirectory();
			StatFs sf = new StatFs(dataDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			internalStorageTotalSize = (int) (blockCount * blockSize / 1024 / 1024);// MB
			internalStorageFreeSize = (int) (availCount * blockSize / 1024 / 1024);// MB
		} catch (Exception e) {
		}

	}

	private static void cloneMemInfo(Context context) {
		totalMemSize = 0;
		BufferedReader reader = null;
		try {
			File file = new File("/proc/meminfo");
			if (file.exists()) {
				// Only the first line is read; it is taken to be the total-memory line in kB.
				reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
				String totalMemory = reader.readLine();
				// Takes the text between the colon and the first 'k', e.g. "MemTotal: 2064384 kB"
				// gives 2064384 / 1024 = 2016 MB. Any parse failure leaves 0.
				totalMemSize = Integer.parseInt(totalMemory.substring(totalMemory.indexOf(':') + 1, totalMemory.indexOf('k')).trim()) / 1024;
			}
		} catch (Exception e) {
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Reads pixel size and density from the context's resources; all three stay 0 if that fails.
	 */
	private static void cloneScreenAttribute(Context context) {
		screenWidth = 0;
		screenHeight = 0;
		screenDpi = 0;
		try {
			// 获得屏幕密度等信息
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			screenDpi = metrics.densityDpi;

		} catch (Exception e) {
		}
	}

	/**
	 * Calls SystemProperties.get through reflection, with "no message" returned when the property
	 * is absent; any reflection failure, including instantiating the class, leaves an empty
	 * string.
	 */
	private static void getBaseband_Ver(Context context) {
		baseBandVersion = "";
		try {
			Class cl = Class.forName("android.os.SystemProperties");
			Object invoker = cl.newInstance();
			Method m = cl.getMethod("get", String.class, String.class);
			baseBandVersion = (String) m.invoke(invoker, "gsm.version.baseband", "no message");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads all of /proc/version and keeps the word after "version ", e.g. "Linux version
	 * 3.4.0-perf+ (gcc ...)" gives "3.4.0-perf+". A missing file leaves an empty string.
	 */
	private static void getKernelVersion(Context context) {
		kernelVersion = "";
		InputStream inputStream;
		try {
			inputStream = new FileInputStream("/proc/version");
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return;
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8192);

		String version = "";
		try {
			String str = "";
			while ((str = reader.readLine()) != null) {
				version += str;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			if (version != "") {
				String pat = "version ";
				// If "version " is absent, indexOf gives -1 and the cut starts at offset 7; if no
				// space follows, the second substring throws and kernelVersion stays empty.
				int index = version.indexOf(pat);
				version = version.substring(index + pat.length());
				version = version.substring(0, version.indexOf(" "));
				kernelVersion = version;
			}
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the first non-loopback address, IPv4 or IPv6, in interface enumeration order;
	 * returns empty when there is none or on error.
	 */
	private static String getLocalIpAddress(Context context) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the connection MAC from the wifi service, or an empty string if the lookup throws.
	 */
	private static String getMacAddress(Context context) {
		String mac_address = "";
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac_address = info.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return mac_address;
	}

	/**
	 * Groups the telephony network type into "2g", "3g" or "4g"; any other code gives "unknown",
	 * and an exception gives an empty string.
	 */
	private static String getMobileNetworkType(Context context) {
		String networkType = "";

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN: {
				networkType = "2g";
				break;
			}
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP: {
				networkType = "3g";
				break;
			}
			case TelephonyManager.NETWORK_TYPE_LTE: {
				networkType = "4g";
				break;
			}
			default: {
				networkType = "unknown";
				break;
			}

			} // end of inner switch()
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return networkType;
	}

	/**
	 * Maps the stored subscriber id by its five-digit prefix to one of three short codes.
	 * Otherwise it returns the first five characters when the id is longer, e.g. "310260123456789"
	 * gives "31026", or the value unchanged when it is null or five characters or fewer.
	 */
	public static String getServiceProviderName() {
		if (serviceProviderName != null) {
			if (serviceProviderName.startsWith("46000") || serviceProviderName.startsWith("46002") || serviceProviderName.startsWith("46004") || serviceProviderName.startsWith("46007"))
				return "cmcc";
			else if (serviceProviderName.startsWith("46001") || serviceProviderName.startsWith("46006") || serviceProviderName.startsWith("46009"))
				return "cucc";
			else if (serviceProviderName.startsWith("46003") || serviceProviderName.startsWith("46005") || serviceProviderName.startsWith("46011"))
				return "ctcc";
			else if (serviceProviderName.length() > 5)
				return serviceProviderName.substring(0, 5);
		} else
			return serviceProviderName;
		return serviceProviderName;
	}

	public static String getUniquePsuedoID() {
		// Digits derived from the lengths of several Build fields
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
				+ (Build.PRODUCT.length() % 10);

		String serial = null;
		try {
			// A missing or null SERIAL throws here and takes the fallback; otherwise the UUID is
			// returned at once.
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();

			// UUID(long, long) gets each int hash sign-extended to 64 bits: the high half from the
			// length digits, the low half from the serial.
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception e) {
			// fall back to a fixed value when SERIAL is unavailable
			serial = "serial";
		}

		// Reached only on the fallback, so every device without a readable serial shares the same
		// low half.
		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	}

	/**
	 * Runs every collector in sequence on the calling thread; glGetString reads from the GL
	 * context current on that thread. netWorkType and imei are not filled here.
	 */
	public static void init(Context context, GL10 gl) {
		initClientInfo(context);
		initPhoneInfo(context);
		initProviderName(context);
		ipAddress = getLocalIpAddress(context);
		MACAddress = getMacAddress(context);

		initOSVersion(context);
		cloneCpuInfo(context);
		cloneFreeMemSize(context);
		cloneInternalStorageInfo(context);
		cloneExternalStorageInfo(context);
		cloneMemInfo(context);
		cloneScreenAttribute(context);
		getBaseband_Ver(context);
		getKernelVersion(context);
		initOpenGLInfo(gl);

		// Set before sending so sendDeviceInfoToLua passes its guard; if Lua is not ready yet,
		// nothing is sent until it is called again.
		initialized = true;
		sendDeviceInfoToLua();
	}

	/**
	 * Reads the app's own package version. For example, versionName "1.8.2" and versionCode 30
	 * give "1.8.2_30". On failure all three stay null and are sent as empty strings.
	 */
	@SuppressLint("DefaultLocale")
	private static void initClientInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(),
					0);
			clientVersionName = info.versionName;
			clientVersionCode = String.valueOf(info.versionCode);
			clientVersionFull = String.format("%s_%d", info.versionName,
					info.versionCode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fills imei and netWorkType. A wifi connection gives "wifi"; any other active type is graded
	 * by getMobileNetworkType.
	 */
	public static void initNetworkType(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, getActiveNetworkInfo returns null; the exception is caught
			// after imei is already set, and netWorkType keeps its previous value.
			switch (cm.getActiveNetworkInfo().getType()) {
			case ConnectivityManager.TYPE_WIFI:
				netWorkType = "wifi";
				break;
			default:
				netWorkType = getMobileNetworkType(context);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Produces strings such as "REL 4.4.2.ENG123(19)": codename, release, incremental, and SDK
	 * level in parentheses.
	 */
	@SuppressLint("DefaultLocale")
	private static void initOSVersion(Context context) {
		osVersion = String.format("%s %s.%s(%d)",
				android.os.Build.VERSION.CODENAME,
				android.os.Build.VERSION.RELEASE,
				android.os.Build.VERSION.INCREMENTAL,
				android.os.Build.VERSION.SDK_INT);
	}

	/**
	 * Any exception, such as a null gl, is swallowed and leaves the GL strings as they were.
	 */
	private static void initOpenGLInfo(GL10 gl) {
		try {
			GL_RENDERER_String = gl.glGetString(GL10.GL_RENDERER);
			GL_VENDOR_String = gl.glGetString(GL10.GL_VENDOR);
			GL_VERSION_String = gl.glGetString(GL10.GL_VERSION);
			GL_EXTENSIONS_String = gl.glGetString(GL10.GL_EXTENSIONS);
		} catch (Exception e) {
		}
	}

	private static void initPhoneInfo(Context context) {
		try {
			phoneBrand = android.os.Build.BRAND;
			phoneModel = Build.MODEL;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the subscriber id for later shortening; it is left unchanged if the telephony call
	 * throws.
	 */
	private static void initProviderName(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			serviceProviderName = telephonyManager.getSubscriberId();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a JSON object from selected fields, replacing null strings with empty ones, and
	 * passes it to YH03Cpp2LuaProtocol under UpdateDeviceInfo. It does nothing before init or
	 * before Lua is ready, and drops errors.
	 */
	public static void sendDeviceInfoToLua() {
		try {
			if (initialized && AppActivity.isLuaInitSuccess()) {
				JSONObject jObj = new JSONObject();
				// Sent as the shortened code from getServiceProviderName, not as the raw
				// subscriber id.
				jObj.put("serviceProviderName",
						(serviceProviderName != null) ? getServiceProviderName()
								: "");
				jObj.put("netWorkType", (netWorkType != null) ? netWorkType : "");
				jObj.put("phoneModel", (phoneModel != null) ? phoneModel : "");
				jObj.put("clientVersionFull",
						(clientVersionFull != null) ? clientVersionFull : "");
				jObj.put("imei", (imei != null) ? imei : "");
				jObj.put("MACAddress", (MACAddress != null) ? MACAddress : "");

				// Numbers go out as collected; storage, screen, free memory, GL, IP and kernel
				// fields are not included.
				jObj.put("CPUCores", CPUCores);
				jObj.put("CPUFreq", CPUFreq);
				jObj.put("totalMemSize", totalMemSize);

				jObj.put("clientSysVersion", (osVersion != null) ? osVersion
						: "");
				YH03Cpp2LuaProtocol.java2CUpdateInfo_Helper(YH03Cpp2LuaProtocol.UpdateDeviceInfo,
						jObj.toString());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Applies each key only when it is present, so a partial JSON keeps earlier values. A bad
	 * field stops processing, and fields before it stay applied.
	 */
	public static void updateUserInfo(String json) {
		try {
			JSONObject jObj = new JSONObject(json);
			if (jObj.has("serverId")) {
				serverId = (int) jObj.getLong("serverId");
			}

			if (jObj.has("accountId")) {
				userAccount = jObj.getString("accountId");
			}
			if (jObj.has("roleId")) {
				roleId = jObj.getString("roleId");
			}

			if (jObj.has("accountCreateTime")) {
				accountCreateTime = jObj.getString("accountCreateTime");
			}

			if (jObj.has("loginChannel")) {
				YH03DeviceInfo.loginChannel = jObj.getString("loginChannel");
			}

			if (jObj.has("registerChannel")) {
				YH03DeviceInfo.registerChannel = jObj.getString("registerChannel");
			}

			if (jObj.has("uploadToSafeSDK")) {
				uploadToSafeSDK = (int) jObj.getLong("uploadToSafeSDK");
			}

			// Fires on every call while the stored flag is above zero, even when this JSON did not
			// include it.
			if (uploadToSafeSDK > 0){
				AppActivity.onTP2Login(99, serverId, userAccount, roleId);
			}

			// Each call with enablePush above zero creates and starts a new push service manager;
			// a missing apiKey, host or port defaults to empty or 0.
			if (jObj.has("enablePush")) {
				int enablePush = jObj.getInt("enablePush");
				if (enablePush > 0) {
					String apiKey = "";
					if (jObj.has("apiKey")) {
						apiKey = jObj.getString("apiKey");
					}
					String xmppHost = "";
					if (jObj.has("xmppHost")) {
						xmppHost = jObj.getString("xmppHost");
					}

					int xmppPort = 0;
					if (jObj.has("xmppPort")) {
						xmppPort = jObj.getInt("xmppPort");
					}

					ServiceManager serviceManager = new ServiceManager(AppActivity.getAppActivity(), apiKey, xmppHost, xmppPort);
					serviceManager.setNotificationIcon(R.drawable.notification);
					serviceManager.startService();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
