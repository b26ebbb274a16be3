// Stand-in for the QQ sign-in SDK's Tencent. No QQ sign-in service is here: login answers
// onError, unless the running program handed an account with handAccount first; then the next
// login signs that account in and answers with it. Answers arrive on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** UiError code of a login no QQ sign-in service could answer. */
	public static final int ERROR_NO_SERVICE = -1;

	private static String handedOpenId;
	private static String handedAccessToken;
	private static long handedExpiresIn;
	private static JSONObject handedProfile;

	private QQToken qqToken = new QQToken();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	/** A new instance with no session. No sign-in service uses the app id here. */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Hands the account the next login signs in; expiresIn is in seconds. gender is the text QQ
	 * gives ("男" / "女") and figureUrl the avatar link (figureurl_qq_2).
	 */
	public static void handAccount(String openId, String accessToken, long expiresIn,
			String nickname, String gender, String figureUrl) {
		handedProfile = new JSONObject();
		try {
			handedProfile.put("ret", 0);
			handedProfile.put("msg", "");
			handedProfile.put("nickname", nickname);
			handedProfile.put("gender", gender);
			handedProfile.put("figureurl_qq_2", figureUrl);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		handedOpenId = openId;
		handedAccessToken = accessToken;
		handedExpiresIn = expiresIn;
	}

	/**
	 * Signs in and answers the listener: onComplete with {ret, msg, openid, access_token,
	 * expires_in} for a handed account (which is used up), otherwise onError. Returns 0.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		if (handedProfile == null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new UiError(ERROR_NO_SERVICE, "no QQ sign-in service", "QQ登录服务不可用"));
				}
			});
			return 0;
		}
		qqToken.setAccount(handedAccessToken, handedExpiresIn, handedProfile);
		final JSONObject reply = new JSONObject();
		try {
			reply.put("ret", 0);
			reply.put("msg", "");
			reply.put("openid", handedOpenId);
			reply.put("access_token", handedAccessToken);
			reply.put("expires_in", handedExpiresIn);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handedProfile = null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(reply);
			}
		});
		return 0;
	}

	/** Whether a login of this instance holds an unexpired token. */
	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	public void logout(Context context) {
		qqToken.clear();
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	/**
	 * Hands an activity result of a QQ sign-in screen to the listener and returns whether it was
	 * one. This stand-in starts no such screen, so no result is one of its own: returns false.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
