/*
 * Supplies device and app details through ReaderApplication's instance: network state, package
 * info, Android id, IMEI, model, OS release and the platformid string resource. Every method
 * except the static isNetworkConnected needs ReaderApplication.onCreate to have run first.
 */
package com.ralnelin.jimihua.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralnelin.jimihua.R;

/**
 * 设备与应用信息（请求公共参数用）及网络状态检查，基于 ReaderApplication
 */
public class AppContext {

	private static final AppContext appContext = new AppContext();

	private AppContext() {
	}

	public static AppContext getInstance() {
		return appContext;
	}

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return ni != null && ni.isConnected();
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		return isNetworkConnected(ReaderApplication.getInstance());
	}

	/**
	 * 获取本应用的 PackageInfo
	 */
	public PackageInfo getPackageInfo() {
		Context context = ReaderApplication.getInstance();
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Never returns null: if the lookup fails, an empty PackageInfo comes back with default
		// fields, such as versionCode 0 and versionName null.
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/**
	 * 获取 android id
	 * 
	 * @param index
	 *            调用处均传 0
	 */
	public String getAndroidId(int index) {
		// index is not used; the same id comes back whatever is passed.
		return Settings.Secure.getString(ReaderApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取 IMEI，系统不允许读取时返回空字符串
	 */
	public String getAndroidIMEI() {
		TelephonyManager tm = (TelephonyManager) ReaderApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		try {
			// getDeviceId can also return null when no id is available; only a SecurityException
			// becomes an empty string.
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 操作系统机型
	 */
	public String GetMobileVersion() {
		return Build.MODEL;
	}

	/**
	 * 操作系统版本
	 */
	public String GetAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 平台ID
	 */
	public String getPlatformId() {
		// Read from a string resource, so the value is fixed in each build.
		return ReaderApplication.getInstance().getString(R.string.platformid);
	}
}
