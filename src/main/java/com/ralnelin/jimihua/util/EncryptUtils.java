/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as lowercase hex, giving
 * 32 characters.
 */
package com.ralnelin.jimihua.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具类
 */
public class EncryptUtils {

	/**
	 * MD5加密, 返回32位小写十六进制字符串
	 */
	public String getMD5Str(String str) {
		byte[] bytes;
		try {
			bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Every Java platform provides MD5 and UTF-8.
			throw new IllegalStateException(e);
		}
		StringBuilder md5Str = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff"
			// instead of a sign-extended value.
			md5Str.append(String.format("%02x", b & 0xff));
		}
		return md5Str.toString();
	}
}
