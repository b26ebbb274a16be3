// Stand-in for the Weibo SDK's WeiboParameters: the parameters of an open-API call.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private Map<String, String> params = new LinkedHashMap<String, String>();

	/** The app key is not needed: no open-API service is called. */
	public WeiboParameters(String appKey) {
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	/** The value of a parameter, or null. */
	public String get(String key) {
		return params.get(key);
	}
}
