// Stand-in for the Weibo SDK's WeiboException: why an authorization or open-API call failed.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
