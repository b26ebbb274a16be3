/*
 * A background service that polls for feedback replies. onStartCommand queues POLL_FEEDBACK at
 * once. Each time the handler takes that message, it starts a FeedbackReplyAlertUtil task that
 * reports back to the same handler, then queues the message again one interval later. When the
 * task returns a successful Result, the service broadcasts RECEIVER_FEEDBACK_REPLY with
 * FEEDBACK_STATUS set to true and stores the same flag in app preferences.
 */
package com.ralnelin.jimihua.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.logic.FeedbackReplyAlertUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;

public class TimerService extends Service {
	private final int POLL_FEEDBACK = 10;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms between polls.
	 */
	private final int POLL_TIME_INTERVAL = 60 * 60 * 1000;
	private FeedbackReplyAlertUtil feedbackReplyAlertUtil;

	public TimerService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	private void pollFeedback() {
		feedbackReplyAlertUtil = new FeedbackReplyAlertUtil(handler);
		feedbackReplyAlertUtil.execute();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FeedbackReplyAlertUtil.GET_FEEDBACK_REPLY_ALERT_CODE:
				// Anything other than a Result, including a null obj, is ignored, so no status is
				// set.
				if (msg.obj != null && (msg.obj instanceof Result)) {
					Result result = (Result) msg.obj;
					if (result.success) {
						Intent intent = new Intent();
						intent.setAction(PublicField.RECEIVER_FEEDBACK_REPLY);
						intent.putExtra(PublicField.FEEDBACK_STATUS, true);
						sendBroadcast(intent);
						LogUtils.info("sendBroadcast");
						AppConfig.getAppConfig(getApplicationContext()).setBooleanPref(PublicField.FEEDBACK_STATUS, true);
					}
				}
				break;
			case POLL_FEEDBACK:
				pollFeedback();// 执行轮询
				handler.sendEmptyMessageDelayed(POLL_FEEDBACK, POLL_TIME_INTERVAL);
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.sendEmptyMessageDelayed(POLL_FEEDBACK, 0);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Ends the hourly chain, which would otherwise go on holding the stopped service.
		handler.removeMessages(POLL_FEEDBACK);
		super.onDestroy();
	}
}
