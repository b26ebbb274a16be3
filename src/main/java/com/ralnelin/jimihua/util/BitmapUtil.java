/*
 * Image helpers for uploads: a file's suffix and the image MIME type derived from it, and
 * shrinking an image file in place.
 */
package com.ralnelin.jimihua.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 图片工具类
 */
public class BitmapUtil {
	/**
	 * 压缩后图片的最大宽高(px)
	 */
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;
	/**
	 * 压缩质量
	 */
	private static final int QUALITY = 80;

	/**
	 * 文件后缀名(小写, 不含"."), 没有后缀时为""
	 */
	public static String getPostfix(String path) {
		int dot = path.lastIndexOf('.');
		// A dot before the last slash belongs to a directory, for example "/a.b/c" gives "".
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * 按后缀名得到的图片mime类型, 如 image/jpeg
	 */
	public static String getSimpleMimeType(String path) {
		String postfix = getPostfix(path);
		// For example, "x.JPG" gives image/jpeg, "x.png" gives image/png, and a path with no
		// suffix gives "image/".
		return "image/" + ("jpg".equals(postfix) ? "jpeg" : postfix);
	}

	/**
	 * 把图片缩小到480x800以内并压缩, 结果写回原文件, 以便上传
	 *
	 * @return 缩小后的图片, 不是图片时为null
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only reads the size into outWidth and outHeight.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			LogUtils.info("图片解析失败 path-->" + path);
			return null;
		}
		// Only .png files stay PNG; every other suffix is rewritten as JPEG bytes under the same
		// name.
		Bitmap.CompressFormat format = "png".equals(getPostfix(path)) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			// The original file is overwritten with the smaller image.
			out = new FileOutputStream(path);
			bitmap.compress(format, QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 采样率: 使宽高都不超过要求的最小2的幂, 如 1920x1080 缩到 480x800 以内时为4
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// If the size could not be read, outWidth and outHeight are -1, the loop does not run and
		// the sample size stays 1.
		while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
