/*
 * Fetches a Weibo user's profile through the SDK. show builds GET parameters from the app key, the
 * uid and the token and gives the call to AsyncWeiboRunner, which hands the reply to the listener.
 * The weibo User.parse method can then read that reply.
 */
package com.ralnelin.jimihua.been.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博用户接口：通过 SDK 的异步请求获取用户信息，返回的 JSON 串交给 RequestListener
 */
public class UsersAPI {

	private static final String URL_USERS_SHOW = "https://api.weibo.com/2/users/show.json";

	private Context context;
	private String appKey;
	private Oauth2AccessToken accessToken;

	/**
	 * @param context
	 *            调用页面
	 * @param appKey
	 *            微博应用的 app key
	 * @param accessToken
	 *            授权得到的 token
	 */
	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.context = context;
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	/**
	 * 根据用户 ID 获取用户信息
	 */
	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters(appKey);
		params.put("uid", uid);
		// accessToken must be non-null; its token string authorizes the request.
		params.put("access_token", accessToken.getToken());
		// Returns at once; the listener is called when the request completes.
		new AsyncWeiboRunner(context).requestAsync(URL_USERS_SHOW, params, "GET", listener);
	}
}
