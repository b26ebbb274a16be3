// Stand-in for the QQ sign-in SDK's UiError: why a login or user-info call failed.
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	/** A text fit to show the user. */
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
