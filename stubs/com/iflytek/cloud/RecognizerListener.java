// Stand-in for the speech SDK's RecognizerListener: the progress and answer of one dictation.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
	/** volume runs from 0 to 30. */
	void onVolumeChanged(int volume, byte[] data);

	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
