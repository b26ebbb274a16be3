// Stand-in for the Weibo SDK's AuthInfo: the app's key, redirect link and scope for an
// authorization.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	/** No authorization screen is opened here, so the credentials are not kept. */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
