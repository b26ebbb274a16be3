/*
 * Turns a Weibo user JSON reply into the four fields the app uses.
 */
package com.ralnelin.jimihua.been.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户信息（users/show 接口返回）
 */
public class User {

	/** 字符串型的用户 UID */
	public String idstr;
	/** 用户昵称 */
	public String screen_name;
	/** 性别，m：男、f：女、n：未知 */
	public String gender;
	/** 用户大头像地址 */
	public String avatar_hd;

	/**
	 * 将 JSON 串解析成 User 对象，不是用户信息时返回 null
	 */
	public static User parse(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// A reply without idstr yields null, so callers can tell a non-user reply from a user.
			if (!jsonObject.has("idstr")) {
				return null;
			}
			User user = new User();
			// Once idstr is present, missing keys become empty strings, never null.
			user.idstr = jsonObject.optString("idstr", "");
			user.screen_name = jsonObject.optString("screen_name", "");
			user.gender = jsonObject.optString("gender", "");
			user.avatar_hd = jsonObject.optString("avatar_hd", "");
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON also yields null after its stack trace is printed.
			return null;
		}
	}
}
