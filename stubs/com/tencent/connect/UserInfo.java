// Stand-in for the QQ sign-in SDK's UserInfo: reads the signed-in account's profile. With no
// session (no QQ sign-in service is here) it answers onError. Answers arrive on the main looper.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

	private QQToken qqToken;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public UserInfo(Context context, QQToken qqToken) {
		this.qqToken = qqToken;
	}

	/** Answers onComplete with {ret, msg, nickname, gender, figureurl_qq_2}. */
	public void getUserInfo(final IUiListener listener) {
		// Read from the token, where the QQ SDK fetches this profile over the network.
		final JSONObject profile = qqToken.isSessionValid() ? qqToken.getProfile() : null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (profile != null) {
					listener.onComplete(profile);
				} else {
					listener.onError(new UiError(Tencent.ERROR_NO_SERVICE, "not signed in", "QQ登录服务不可用"));
				}
			}
		});
	}
}
