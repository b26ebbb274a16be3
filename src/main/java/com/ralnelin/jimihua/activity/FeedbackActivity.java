/*
 * Chat-style feedback screen. On create it loads the list with FeedbackListUtil and registers for
 * a reply broadcast that reloads it. Both utils report back through the UI handler, where
 * handleUiMessage updates the shared list and refreshes the ListView. Send shakes the field if the
 * input is empty; otherwise it posts through FeedbackAddUtil behind a loading dialog and appends
 * the sent text locally on success.
 */
package com.ralnelin.jimihua.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.FeedbackAdapter;
import com.ralnelin.jimihua.been.Feedback;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.FeedbackAddUtil;
import com.ralnelin.jimihua.logic.FeedbackListUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.ReaderDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.tv_back, click = "onClick")
	private TextView backTv;
	@ViewInject(id = R.id.lv_content)
	private ListView contentLv;
	@ViewInject(id = R.id.ed_input)
	private EditText inputEd;
	@ViewInject(id = R.id.tv_send, click = "onClick")
	private TextView sendTv;

	private FeedbackAdapter adapter;
	/**
	 * The adapter holds this same list. It is only changed in place, with clear, addAll and add,
	 * so notifyDataSetChanged sees every update.
	 */
	private List<Feedback> list = new ArrayList<Feedback>();
	private ReaderDialog readerDialog;
	private FeedbackListUtil feedbackListUtil;
	private FeedbackAddUtil feedbackAddUtil;
	private Animation animation;
	/**
	 * The last text sent. Kept so a successful reply appends exactly what was submitted.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
		requestData();
		// Registered once here and released in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(PublicField.RECEIVER_FEEDBACK_REPLY);
		registerReceiver(receiver, filter);
	}

	private void init() {
		// Built once and reused as the loading dialog for every send.
		readerDialog = new ReaderDialog(this, R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");
	}

	private void requestData() {
		// Each load creates a new util, and its result arrives as GET_FEEDBACK_LIST.
		feedbackListUtil = new FeedbackListUtil(getmUiHandler());
		feedbackListUtil.execute();
	}

	private void addFeedback(String content) {
		feedbackAddUtil = new FeedbackAddUtil(getmUiHandler(), content);
		feedbackAddUtil.execute();
		readerDialog.show();
		readerDialog.setAsyncTask(feedbackAddUtil);
	}

	private void refreshUI() {
		// The first refresh binds the adapter to list. Later refreshes only notify, because list
		// stays the same object.
		if (adapter == null) {
			adapter = new FeedbackAdapter(this, list);
			contentLv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Scrolls to the end so the newest entry is visible.
		contentLv.setSelection(contentLv.getCount());
	}

	private void shakeView(View... views) {
		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			// The shake animation is loaded on first use and reused for later views and taps.
			if (animation == null) {
				animation = AnimationUtils.loadAnimation(this, R.anim.shake);
				view.setAnimation(animation);
				view.startAnimation(animation);
			} else {
				view.startAnimation(animation);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.tv_send:
			content = inputEd.getText().toString();
			// Empty input is not sent. The field shakes instead.
			if (StringUtils.isEmpty(content)) {
				shakeView(inputEd);
			} else {
				addFeedback(content);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case FeedbackListUtil.GET_FEEDBACK_LIST: // feedback list loaded
			if (msg.obj != null) {
				// An empty or null result leaves the rows and the feedback_status pref unchanged.
				// A non-empty one sets the pref to false and replaces all rows.
				if (!((List<Feedback>) msg.obj).isEmpty()) {
					AppConfig.getAppConfig(getApplicationContext())
							.setBooleanPref("feedback_status", false);
					list.clear();
					list.addAll((List<Feedback>) msg.obj);
					refreshUI();
				}
			}
			break;
		case FeedbackAddUtil.GET_FEEDBACK_ADD_CODE: // feedback sent
			// Dismissed before the result is checked, so the dialog closes even when obj is null
			// or not a Result.
			readerDialog.dismiss();
			if (msg.obj != null && msg.obj instanceof Result) {
				Result result = (Result) msg.obj;
				if (result.success) {
					// On success the sent text is appended locally, built with 1, instead of
					// reloading the list.
					list.add(new Feedback(1, content));
					inputEd.setText("");
					refreshUI();
				} else {
					showToast(result.errorMsg);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Hides the soft keyboard before leaving.
		hideSoftInput(this);
		super.onBackPressed();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A reply reloads the whole list. The status extra is only logged.
			if (PublicField.RECEIVER_FEEDBACK_REPLY.equals(intent.getAction())) {
				boolean status = intent
						.getBooleanExtra("feedback_status", false);
				LogUtils.info("status-->" + status);
				requestData();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

}
