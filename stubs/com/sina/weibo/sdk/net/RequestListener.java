// Stand-in for the Weibo SDK's RequestListener: the answer to an open-API call.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	/** The reply's JSON text. */
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
