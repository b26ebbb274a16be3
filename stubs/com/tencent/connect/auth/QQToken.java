// Stand-in for the QQ sign-in SDK's QQToken: the session of one Tencent instance (access token
// and its expiry), with the signed-in account's profile.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {

	private String accessToken;
	/** When the access token runs out, in System.currentTimeMillis() time. */
	private long expiresTime;
	private JSONObject profile;

	/** Starts a session for an account; expiresIn is in seconds. */
	public void setAccount(String accessToken, long expiresIn, JSONObject profile) {
		this.accessToken = accessToken;
		this.expiresTime = System.currentTimeMillis() + expiresIn * 1000;
		this.profile = profile;
	}

	/** Ends the session. */
	public void clear() {
		accessToken = null;
		expiresTime = 0;
		profile = null;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresTime;
	}

	/** The account's profile as the user-info service gives it. */
	public JSONObject getProfile() {
		return profile;
	}
}
