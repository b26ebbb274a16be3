/*
 * Application subclass that exposes itself through a static instance and holds process-wide state:
 * the fallback domain list with its current index, and the details of a pending update.
 */
package com.ralnelin.jimihua.common;

import android.app.Application;

import com.ralnelin.jimihua.been.Domain;

import java.io.File;
import java.util.List;

/**
 * 应用对象：全局实例、备用域名列表与待安装的新版本信息
 */
public class ReaderApplication extends Application {

	/** 备用域名列表，ApiClient 在请求异常时依次切换 */
	public static List<Domain> doMainList;
	/** 当前使用的备用域名下标 */
	public static int domainIndex = 0;

	/** 是否有新版本待安装 */
	public static boolean APK_READ_INSTALL = false;
	/** 新版本下载地址 */
	public static String APK_READ_INSTALL_URL;
	/** 新版本更新说明 */
	public static String APK_READ_INSTALL_MSG;
	/** 新版本编码 */
	public static int APK_READ_INSTALL_CODE;

	private static ReaderApplication instance;

	public static ReaderApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance users such as AppContext and CacheUtils work from this point
		// on.
		instance = this;
		// 文件缓存放在应用的外部文件目录，外部存储不可用时放在内部文件目录
		File root = getExternalFilesDir(null);
		if (root == null) {
			root = getFilesDir();
		}
		// The trailing slash lets callers append file names directly.
		AppConfig.SDPATH = root.getAbsolutePath() + "/";
	}
}
