/*
 * Wraps the private app_config preferences file with typed getters and setters, and holds the
 * SDPATH root string set at startup.
 */
package com.ralnelin.jimihua.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置：偏好设置的读写，以及文件缓存的根目录
 */
public class AppConfig {

	private static final String APP_CONFIG = "app_config";

	/**
	 * 文件缓存根目录，以 "/" 结尾；由 ReaderApplication.onCreate 设置
	 */
	public static String SDPATH;

	private SharedPreferences preferences;

	private AppConfig(Context context) {
		preferences = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}

	public static AppConfig getAppConfig(Context context) {
		// Each call builds a new wrapper over the application context, so callers can pass any
		// context without the wrapper keeping an activity.
		return new AppConfig(context.getApplicationContext());
	}

	public boolean getBooleanPref(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBooleanPref(String key, boolean value) {
		// commit writes synchronously, so the value is stored when the setter returns.
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getIntPref(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void setIntPref(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void setPref(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
