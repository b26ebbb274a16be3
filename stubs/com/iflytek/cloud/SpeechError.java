// Stand-in for the speech SDK's SpeechError: why a dictation failed.
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private int errorCode;
	private String errorDescription;

	public SpeechError(int errorCode, String errorDescription) {
		super(errorDescription);
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	/** The description, followed by the error code when withCode is set. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? errorDescription + "(错误码:" + errorCode + ")" : errorDescription;
	}
}
