// Stand-in for the speech SDK's SpeechRecognizer (dictation). No recognition service is here:
// startListening reports a SpeechError, unless the running program handed a text with handResult
// first; then the next dictation recognizes that text and reports it as one last result. All
// callbacks arrive on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	/** SpeechError code of a dictation no recognition service could answer. */
	public static final int ERROR_NO_SERVICE = 20001;

	private static String handedText;

	private boolean listening;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private SpeechRecognizer() {
	}

	/** The recognizer reports itself ready (code 0) to the InitListener. */
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		recognizer.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(0);
			}
		});
		return recognizer;
	}

	/** Hands the text the next dictation recognizes. */
	public static void handResult(String text) {
		handedText = text;
	}

	/**
	 * Engine settings (engine type, result format, silence limits, punctuation). This stand-in
	 * has no engine to set, and its results are always JSON. Returns true.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	/** Whether a dictation has started and not yet ended or been cancelled. */
	public boolean isListening() {
		return listening;
	}

	/**
	 * Starts a dictation. With a handed text (which is used up) the listener gets
	 * onBeginOfSpeech, onEndOfSpeech and one onResult with isLast true; otherwise onError.
	 * Returns 0.
	 */
	public int startListening(final RecognizerListener listener) {
		listening = true;
		final String text = handedText;
		handedText = null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listening = false;
				if (text == null) {
					listener.onError(new SpeechError(ERROR_NO_SERVICE, "语音听写服务不可用"));
					return;
				}
				listener.onBeginOfSpeech();
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult(toResultJson(text)), true);
			}
		});
		return 0;
	}

	/** Stops the dictation; nothing more is reported for it. */
	public void cancel() {
		listening = false;
		mainHandler.removeCallbacksAndMessages(null);
	}

	/** The whole text as one word with one candidate, in the last piece (sn 1, ls true). */
	private static String toResultJson(String text) {
		try {
			JSONObject cw = new JSONObject();
			cw.put("w", text);
			cw.put("sc", 0);
			JSONObject ws = new JSONObject();
			ws.put("bg", 0);
			ws.put("cw", new JSONArray().put(cw));
			JSONObject result = new JSONObject();
			result.put("sn", 1);
			result.put("ls", true);
			result.put("bg", 0);
			result.put("ed", 0);
			result.put("ws", new JSONArray().put(ws));
			return result.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
