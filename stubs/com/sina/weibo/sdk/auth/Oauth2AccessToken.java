// Stand-in for the Weibo SDK's Oauth2AccessToken: the user id and access token an authorization
// gave, with its expiry.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid;
	private String token;
	/** When the token runs out, in System.currentTimeMillis() time. */
	private long expiresTime;

	/**
	 * Reads "uid", "access_token" and "expires_in" (seconds) from an authorization's values.
	 * Returns null for null values.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.uid = bundle.getString("uid", "");
		accessToken.token = bundle.getString("access_token", "");
		String expiresIn = bundle.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
		return accessToken;
	}

	/** Whether there is a token and it has not run out. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
