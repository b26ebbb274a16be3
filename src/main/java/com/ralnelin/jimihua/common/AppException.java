/*
 * Checked exception for ApiClient failures. It can be made only through the http and network
 * factories, which set a fixed message and keep the underlying exception as the cause.
 */
package com.ralnelin.jimihua.common;

/**
 * 应用异常：包装 ApiClient 请求中发生的 HTTP 与网络错误
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private AppException(String message, Exception cause) {
		super(message, cause);
	}

	/**
	 * HTTP 协议异常
	 */
	public static AppException http(Exception e) {
		return new AppException("http exception", e);
	}

	/**
	 * 网络连接或读写异常
	 */
	public static AppException network(Exception e) {
		return new AppException("network exception", e);
	}
}
