/*
 * Static helpers that read or write one string in a named private preferences file; each call
 * opens the file by name and holds no state.
 */
package com.ralnelin.jimihua.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具，按文件名和键存取字符串
 */
public class SharePreferenceUtils {

	/**
	 * 读取字符串，不存在时返回 null
	 */
	public static String getString(Context context, String fileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}

	/**
	 * 保存字符串并提交
	 */
	public static void putString(Context context, String fileName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// commit blocks until written; a null value removes the key, so a later getString returns
		// null.
		sp.edit().putString(key, value).commit();
	}
}
