/*
 * Reads, writes, lists, copies and deletes files given as path strings, with text always encoded
 * as UTF-8. Failures come back as false, null or an empty list, not as exceptions, and the stack
 * trace is printed. The directory readers reuse ReadTxtFile and skip any file for which it returns
 * null. Every stream is released in a finally block through close, which ignores null and swallows
 * close errors.
 */
package com.ralnelin.jimihua.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类, 文本一律按UTF-8读写
 */
public class FileUtils {

	/**
	 * 写文本文件, 目录不存在时创建
	 *
	 * @param dir      目录
	 * @param fileName 文件名
	 * @param content  内容
	 * @param append   true为追加, false为覆盖
	 * @return 是否写入成功
	 */
	public static boolean WriterTxtFile(String dir, String fileName, String content, boolean append) {
		File folder = new File(dir);
		// mkdirs is tried only when the folder is missing; if it fails, the method logs and
		// returns false before opening any file.
		if (!folder.exists() && !folder.mkdirs()) {
			LogUtils.info("创建目录失败 dir-->" + dir);
			return false;
		}
		OutputStream out = null;
		try {
			// With append false an existing file is truncated; a missing file is created.
			out = new FileOutputStream(new File(folder, fileName), append);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// out is still null if the FileOutputStream constructor threw, and close tolerates
			// that.
			close(out);
		}
	}

	/**
	 * 读取整个文本文件, 文件不存在或读取失败时返回null
	 */
	public static String ReadTxtFile(String path) {
		File file = new File(path);
		// A missing path and a directory both give null without opening anything.
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two 8192-byte reads still decodes correctly.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 目录下所有文件(不含子目录)的内容
	 */
	public static List<String> getFiles(String dir) {
		List<String> contents = new ArrayList<String>();
		// listFiles returns null when dir is missing or not a directory, which gives an empty
		// list; the results keep whatever order listFiles returns.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					String content = ReadTxtFile(file.getPath());
					if (content != null) {
						contents.add(content);
					}
				}
			}
		}
		return contents;
	}

	/**
	 * 目录下所有文件和子目录的名称, 目录不存在时为空列表
	 */
	public static List<String> getDirsFileNames(String dir) {
		List<String> names = new ArrayList<String>();
		String[] list = new File(dir).list();
		if (list != null) {
			for (String name : list) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * root下每个子目录中名为fileName的文件的内容, 没有该文件的子目录跳过
	 */
	public static List<String> getDirsFiles(String root, String fileName) {
		List<String> contents = new ArrayList<String>();
		File[] dirs = new File(root).listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir.isDirectory()) {
					// Only direct child directories are probed for fileName; deeper levels are not
					// searched.
					String content = ReadTxtFile(new File(dir, fileName).getPath());
					if (content != null) {
						contents.add(content);
					}
				}
			}
		}
		return contents;
	}

	/**
	 * 文件是否存在
	 */
	public static boolean checkFileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 删除单个文件
	 *
	 * @return 是否删除成功, 文件不存在时为false
	 */
	public static boolean deleteSDFile(String path) {
		File file = new File(path);
		// Because of the short-circuit, delete is never tried on a directory or a missing path.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录及其下所有内容
	 */
	public static void deleteDir(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subdirectories are emptied first because File.delete fails on a non-empty
					// directory; failed deletes are ignored.
					deleteDir(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		// Also runs when path is a plain file, since listFiles then gives null, so a file path
		// gets deleted too.
		dir.delete();
	}

	/**
	 * 复制文件, 目标文件已存在时覆盖
	 */
	public static void copyFile(String fromPath, String toPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File toFile = new File(toPath);
			if (toFile.getParentFile() != null) {
				// The result of mkdirs is not checked; if it fails, the FileOutputStream below
				// throws instead.
				toFile.getParentFile().mkdirs();
			}
			in = new FileInputStream(fromPath);
			out = new FileOutputStream(toFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 文件大小(字节), 文件不存在时为0
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * 文件大小转为可读的字符串, 如 1.50MB
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are powers of 1024: 1572864 bytes is at least 1048576 but below 1073741824,
		// so it prints 1572864 / 1048576 as "1.50MB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
