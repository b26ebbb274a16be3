// Stand-in for the Weibo SDK's AsyncWeiboRunner, which calls the Weibo open API. That API is not
// here: a call answers onWeiboException, except users/show for the user of an access token that
// auth.sso.SsoHandler granted to a handed account, which answers that account's profile. Answers
// arrive on the main looper.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

public class AsyncWeiboRunner {

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public AsyncWeiboRunner(Context context) {
	}

	/**
	 * Answers the listener: onComplete with the JSON of {id, idstr, screen_name, gender,
	 * avatar_hd} for users/show of the token's own uid, otherwise onWeiboException.
	 */
	public void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		// httpMethod is ignored and nothing is sent, unlike the Weibo SDK, which makes the HTTP
		// request.
		JSONObject profile = SsoHandler.getGrantedProfile(params.get("access_token"));
		final String response = url.endsWith("/users/show.json") && profile != null
				&& profile.optString("idstr").equals(params.get("uid")) ? profile.toString() : null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (response != null) {
					listener.onComplete(response);
				} else {
					listener.onWeiboException(new WeiboException("微博开放接口不可用"));
				}
			}
		});
	}
}
