// Stand-in for the speech SDK's InitListener: told when a recognizer is ready.
package com.iflytek.cloud;

public interface InitListener {
	/** code 0 means ready. */
	void onInit(int code);
}
