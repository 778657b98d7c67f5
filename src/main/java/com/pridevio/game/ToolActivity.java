/*
 * Static helpers that report device, storage, memory, CPU and package details, read assets and a
 * local key:value config, format times, and open chat or group links and the clipboard. Most
 * helpers reach the app through the Unity player's current activity from GetActivity, while the
 * overloads that take a Context use that Context instead. Two static caches persist between calls:
 * the parsed config map, which GetAppConfig fills on first use, and the CPU model string, which
 * getCpuName fills on first use. Logger and the link helpers write under the same log tag.
 */
package com.pridevio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class ToolActivity {

	public static String GetIMEI() {
		Activity act = GetActivity();
		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}

	public static String GetPlatformVersion() {
		return Build.MODEL;
	}

	public static String GetAndroidVersion() {
		// Build.VERSION.SDK is the API level as a string of digits, while GetAndroidVersion2
		// returns the user-visible release string.
		return Build.VERSION.SDK;
	}

	public static String GetAndroidVersion2() {
		return Build.VERSION.RELEASE;
	}

	public static Activity GetActivity() {
		return UnityPlayer.currentActivity;
	}

	public static long GetROMFreeSpace() {
		// Measures the data partition that holds app storage, not external storage; the total
		// counterpart below does the same.
		return Environment.getDataDirectory().getFreeSpace();
	}

	public static long GetROMTotalSpace() {
		return Environment.getDataDirectory().getTotalSpace();
	}

	// 返回以字节为单位的RAM大小
	public static long GetRAMFreeSpace() {
		ActivityManager m = (ActivityManager) GetActivity().getSystemService(
				Context.ACTIVITY_SERVICE);
		// One getMemoryInfo call fills the struct; availMem is the memory currently available and
		// totalMem is the device total, both in bytes.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		m.getMemoryInfo(info);
		return info.availMem;
	}

	public static long GetRAMTotalSpace() {
		ActivityManager m = (ActivityManager) GetActivity().getSystemService(
				Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		m.getMemoryInfo(info);
		return info.totalMem;
	}

	// 检测是否存在的方式 检测assets文件
	public static boolean CheckOpenAssetFile(String path) {
		// Opening the asset succeeds only if it exists, so any IOException leaves the result
		// false.
		boolean tag = false;
		try {
			InputStream i = UnityPlayer.currentActivity.getAssets().open(path);
			i.close();// 如果尝试读取不存在的文件，将抛出IOException
			tag = true;
		} catch (IOException e) {
		}
		return tag;
	}

	public static int GetAssetFileLength(String path) {
		// Counts bytes by reading one at a time until read returns -1, giving the uncompressed
		// length: 0 for an empty asset, -1 when it cannot be opened or read.
		int length = -1;
		try {
			InputStream s = UnityPlayer.currentActivity.getAssets().open(path);
			int i;
			length = 0;
			while ((i = s.read()) >= 0)
				length++;
			s.close();
		} catch (IOException e) {
			length = -1;
		}
		return length;
	}

	public static int GetAssetFileLength(Context context, String path) {
		// Same byte count against the given Context's assets; GetAppConfig uses this overload to
		// size its read buffer.
		int length = -1;
		try {
			InputStream s = context.getAssets().open(path);
			int i;
			length = 0;
			while ((i = s.read()) >= 0)
				length++;
			s.close();
		} catch (IOException e) {
			length = -1;
		}
		return length;
	}

	public static void Logger(String message) {
		Log.i("com.pridevio.game", message);
	}

	private static String GetExternalPath(Context context) {
		// replaceAll treats "/files" as a pattern and removes every occurrence, so
		// "/data/data/app/files" becomes "/data/data/app", the app's own directory.
		return context.getExternalFilesDir("").toString().replaceAll("/files", "");
	}

	private static String GetInternalPath(Context context) {
		return context.getFilesDir().toString().replaceAll("/files", "");
	}
	
	public static String GetLocalFileRealPath(Context context, String fileName) {
		// fileName is appended as is, so it must start with "/", as in "/AppConfig.json"; the
		// external copy wins over the internal one, and the result is null when neither exists.
		String realpath = null;
		String external = GetExternalPath(context) + fileName;
		File e_test = new File(external);
		if (!e_test.exists()) {
			String internal = GetInternalPath(context) + fileName;
			File i_test = new File(internal);
			if (!i_test.exists()) {
				realpath = null;
			} else {
				realpath = internal;
			}
		} else {
			realpath = external;
		}
		return realpath;
	}

	public static String GetAppConfig(Context context, String key,
			String defaultValue) {
		try {
			// The first call loads and parses the config; later calls only look keys up in the
			// cached map.
			if(null == _config){
				_config = new HashMap<String, String>();
				String content; // 待解析的字符串
				String apppath = GetLocalFileRealPath(context, "/AppConfig.json");
				// A config file in app storage takes precedence over the AppConfig.json packed in
				// assets.
				if (apppath != null) {
					Logger("Appconfig 读取外部文件");
					File file = new File(apppath);
					FileInputStream fis = new FileInputStream(file);
					byte[] b = new byte[(int) file.length()];
					fis.read(b);
					fis.close();
					content = new String(b);
				} else {
					Logger("Appconfig 读取内部文件");

					InputStream s = context.getAssets().open("AppConfig.json");
					// The buffer is sized from a full byte count of the same asset and then filled
					// by a single read call.
					int ilength = GetAssetFileLength(context, "AppConfig.json");
					byte[] buffer = new byte[ilength];
					s.read(buffer, 0, ilength);
					s.close();
					content = new String(buffer);
				}

				String linesplit = java.lang.System.getProperty("line.separator");
				// Despite the .json name, the content is parsed as one key:value pair per line.
				String[] items = content.split(linesplit);

				for (int i = 0; i < items.length; i++) {
					String str = items[i].trim();
					if (!str.startsWith("#")) {
						// Splitting at the first colon only means "path:a:b" gives key "path" and
						// value "a:b"; lines starting with "#" or with no colon are skipped, and a
						// later duplicate key overwrites an earlier one.
						String[] kv = str.split(":", 2);
						if (kv.length >= 2) {
							_config.put(kv[0], kv[1]);
						}
					}
					
				}
			}
			// A key that is absent leaves the caller's default as the result.
			if (_config.containsKey(key)) {
				defaultValue = _config.get(key).toString();
			}
		} catch (Exception e) {
			Logger( e.toString());
			// Dropping the map makes the next call retry the whole load instead of answering from
			// a partly filled map.
			_config = null;
		}
		
		return defaultValue;
	}

	/**
	 * One map is shared by all callers, so the Context passed on the first successful load decides
	 * which file is used.
	 */
	private static HashMap<String, String> _config = null;

	public static int GetVersionCode() {
		int versionCode = 0;
		Activity context = GetActivity();
		PackageManager pm = context.getPackageManager();
		try {
			// With flags 0, only the basic package info is fetched; versionCode stays 0 if the
			// package is not found.
			versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	@SuppressWarnings("deprecation")
	public static int GetScreenSizeWidth(Activity act){
		int widthPixels;
		DisplayMetrics metrics = new DisplayMetrics();  
	    act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    widthPixels= metrics.widthPixels;  
	    return widthPixels;
	}
	
	@SuppressWarnings("deprecation")
	public static int GetScreenSizeHight(Activity act){
		int heightPixels;
		DisplayMetrics metrics = new DisplayMetrics();
	    act.getWindowManager().getDefaultDisplay().getMetrics(metrics);  
	    heightPixels = metrics.heightPixels;
	    return heightPixels;
	}
	
	
	public static String GetCompany() {
        return Build.BRAND;
    }
	
	/**
	 * After the first getCpuName call, including one that fails, later calls return this cached
	 * value without reading /proc/cpuinfo again.
	 */
	private static String cpuName;
	public static String getCpuName() {
		// This local shadows the field, which is why the field is always written as
		// ToolActivity.cpuName.
		String cpuName = null;
		if(ToolActivity.cpuName!=null)
			cpuName = ToolActivity.cpuName;
		else {
			try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
				String text = br.readLine();
				// Lines that only number a processor are passed over for the one that names the model;
				// with none, readLine's null ends in the catch's unknown model.
				while (!text.matches("(?i)(model name|hardware|processor\\s*:\\s*[^\\s\\d]).*")) {
					text = br.readLine();
				}
				// Splitting at the first colon followed by whitespace keeps the value, so "model
				// name\t: X1" gives "X1"; a matched line with no whitespace after its colon yields
				// a single element, and array[1] then falls into the catch.
				String[] array = text.split(":\\s+", 2);
				ToolActivity.cpuName = array[1];
			} catch (Exception e) {
				// The fallback label is cached as well, so a failed read is not retried.
				ToolActivity.cpuName = "未知cpu型号";
			}
			cpuName = ToolActivity.cpuName;
		}
		return cpuName;
	}
	
	public static String FormatDate(Time _dateTime) {
		String y = _dateTime.year + "";
		// Time.month counts from 0, so month 0 prints "01"; month and day are zero-padded to two
		// digits, while the year is not padded.
		String M = _dateTime.month + 1 < 10 ? "0" + (_dateTime.month + 1) : (_dateTime.month + 1) + "";
		String d = _dateTime.monthDay < 10 ? "0" + _dateTime.monthDay : _dateTime.monthDay + "";
		return y + "-" + M + "-" + d;
	}
	
	public static String FormaTime(Time _dateTime) {
		// Each field is zero-padded, so hour 9, minute 5 and second 30 give "09:05:30".
		String h = _dateTime.hour < 10 ? "0" + _dateTime.hour : _dateTime.hour + "";
		String m = _dateTime.minute < 10 ? "0" + _dateTime.minute : _dateTime.minute + "";
		String s = _dateTime.second < 10 ? "0" + _dateTime.second : _dateTime.second + "";
		return h + ":" + m + ":" + s;
	}
	
	
	static public boolean isQQClientAvailable() {
	    final Activity act = GetActivity();
	    final PackageManager packageManager = act.getPackageManager();
	    // Scans the installed package list for either of two package names, ignoring case; a null
	    // list counts as not installed.
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	    if (pinfo != null) {
	        for (int i = 0; i < pinfo.size(); i++) {
	            String pn = pinfo.get(i).packageName;
	            if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	/**
	 * Runs the same scan as isQQClientAvailable but returns the text "true" or "false" instead of
	 * a boolean.
	 */
	static public String isQQClientAvailableForLua() {
	    final Activity act = GetActivity();
	    final PackageManager packageManager = act.getPackageManager();
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	    if (pinfo != null) {
	        for (int i = 0; i < pinfo.size(); i++) {
	            String pn = pinfo.get(i).packageName;
	            if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
	                return "true";
	            }
	        }
	    }
	    return "false";
	}
	
	public static boolean isValidIntent(Context context, Intent intent) {
	    final PackageManager packageManager = context.getPackageManager();
	    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0); 
	    // The intent is usable when at least one activity can handle it.
	    return !activities.isEmpty();
	}
	
	public static void AddQQFriend(String value) {
		// 打开与指定qq的聊天
		String uri = "mqqwpa://im/chat?chat_type=wpa&uin=" + value;
		final Activity act = GetActivity();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Checking resolution first keeps startActivity from throwing ActivityNotFoundException
		// when no app handles the scheme; otherwise the URI is only logged.
		if (isValidIntent(act, intent)) {
	    	act.startActivity(intent);	            
	    } else { 
	    	Log.i(TAG, "URI无效：" + uri);
	    }
	}
	
	public static void AddQQQun(String value) {
		Intent intent = new Intent();
		// The inner URL is already percent-encoded, and value is appended as its final k
		// parameter.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + value));
		final Activity act = GetActivity();
		if (isValidIntent(act, intent)) {
			act.startActivity(intent);
		} else {
			Log.i(TAG, "URI无效：" + intent.getData());
		}
	}
	
	/**
	 * Same tag as Logger, so both kinds of message appear under one log tag.
	 */
	private static final String TAG = "com.pridevio.game";
	
	public static void CopyTextToClipboard(final String text) {
		Activity act = GetActivity();
		// The copy is posted to the activity's UI thread, so this method returns before the
		// clipboard changes; "playerId" is only the clip's label.
		act.runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager clipboardManager = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("playerId", text);
				clipboardManager.setPrimaryClip(clipData);
			}
		});
	}
}
