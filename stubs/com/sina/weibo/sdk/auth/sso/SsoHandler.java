// Stand-in for the Weibo SDK's SsoHandler. No Weibo authorization service is here: authorize
// answers onWeiboException, unless the running program handed an account with handAccount first;
// then the next authorize grants that account and answers with its values. Answers arrive on the
// main looper. The open API (net.AsyncWeiboRunner) knows the profiles of the accounts granted here.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SsoHandler {

	private static Bundle handedValues;
	private static JSONObject handedProfile;
	/** Profiles of the granted accounts, by access token. */
	private static Map<String, JSONObject> grantedProfiles = new HashMap<String, JSONObject>();

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The activity and app credentials are not needed: no authorization screen is opened. */
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * Hands the account the next authorize grants; expiresIn is in seconds. screenName, gender
	 * ("m", "f" or "n") and avatarHd are its profile as users/show gives it.
	 */
	public static void handAccount(String uid, String accessToken, long expiresIn,
			String screenName, String gender, String avatarHd) {
		handedProfile = new JSONObject();
		try {
			handedProfile.put("id", Long.parseLong(uid));
			handedProfile.put("idstr", uid);
			handedProfile.put("screen_name", screenName);
			handedProfile.put("gender", gender);
			handedProfile.put("avatar_hd", avatarHd);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		handedValues = new Bundle();
		handedValues.putString("uid", uid);
		handedValues.putString("access_token", accessToken);
		handedValues.putString("expires_in", String.valueOf(expiresIn));
	}

	/** The profile of the account an authorize granted this access token, or null. */
	public static JSONObject getGrantedProfile(String accessToken) {
		return grantedProfiles.get(accessToken);
	}

	/**
	 * Answers the listener: onComplete with "uid", "access_token" and "expires_in" for a handed
	 * account (which is used up), otherwise onWeiboException.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = handedValues;
		if (values != null) {
			grantedProfiles.put(values.getString("access_token"), handedProfile);
		}
		handedValues = null;
		handedProfile = null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (values != null) {
					listener.onComplete(values);
				} else {
					listener.onWeiboException(new WeiboException("微博登录服务不可用"));
				}
			}
		});
	}

	/**
	 * Hands an activity result of a Weibo authorization screen to the authorize listener. This
	 * stand-in starts no such screen, so no result is one of its own and nothing is done.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
