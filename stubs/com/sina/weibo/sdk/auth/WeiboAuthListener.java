// Stand-in for the Weibo SDK's WeiboAuthListener: the answer to an authorization.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	/** The authorization's values: "uid", "access_token" and "expires_in" (seconds). */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
