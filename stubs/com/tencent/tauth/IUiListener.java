// Stand-in for the QQ sign-in SDK's IUiListener: the answer to a login or user-info call.
package com.tencent.tauth;

public interface IUiListener {
	/** The reply, an org.json.JSONObject. */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
