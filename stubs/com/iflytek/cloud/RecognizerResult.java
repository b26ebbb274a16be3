// Stand-in for the speech SDK's RecognizerResult: one piece of recognized text.
package com.iflytek.cloud;

public class RecognizerResult {

	private String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	/**
	 * The piece as JSON: {"sn", "ls", "bg", "ed", "ws": [{"bg", "cw": [{"w", "sc"}]}]}, where each
	 * ws is a word and each cw a candidate text for it.
	 */
	public String getResultString() {
		return resultString;
	}
}
