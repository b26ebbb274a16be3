/*
 * Checks the feedback thread. Replies queued on the test server must light the index's unread dots
 * through TimerService, and reading the thread must clear them. Sent messages must join the
 * thread, and the cached thread must belong to one user. thread runs FeedbackListUtil directly and
 * takes the first message its handler receives, while row builds an adapter row to read one text
 * view.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.logic.FeedbackListUtil;
import com.ralnelin.jimihua.service.TimerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivityTest extends AppTestBase {

	/** J49 and J48: the index's timer finds a reply at once and hourly, showing dots; reading the thread clears them. */
	@Test
	public void repliesShowDotsUntilTheThreadIsRead() throws Exception {
		User user = signIn("13800000001", "secret1", "Reader");
		server.replyFeedback(user.encryptId, "Thanks, fixed");
		// setup runs the index through create, start and resume, which makes it start
		// TimerService.
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity index = controller.get();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TimerService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records the service start, so the test creates the service and delivers
		// a first command itself, with flags 0 and start id 1; the reply queued earlier is found
		// at once.
		Robolectric.buildService(TimerService.class, service).create().startCommand(0, 1);
		waitUntil("the Me tab's dot", () -> index.findViewById(R.id.tv_me_count).getVisibility() == View.VISIBLE);
		click(index, R.id.rl_me);
		assertEquals(View.VISIBLE, index.findViewById(R.id.tv_feedback_count).getVisibility());

		click(index, R.id.rl_feedback);
		FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted());
		ListView list = feedback.findViewById(R.id.lv_content);
		waitUntil("the reply listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Thanks, fixed", row(list, 0, R.id.tv_left_content));
		// Cycling the index through pause, stop, restart and resume makes it recheck the counts
		// after the thread was read, so both dots must be gone.
		controller.pause().stop().restart().resume();
		assertEquals(View.GONE, index.findViewById(R.id.tv_me_count).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.tv_feedback_count).getVisibility());

		server.replyFeedback(user.encryptId, "One more thing");
		// Advancing the main looper's clock by an hour lets the hourly check run and find the new
		// reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		waitUntil("the dot of the next hour", () -> index.findViewById(R.id.tv_me_count).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, index.findViewById(R.id.tv_feedback_count).getVisibility());
	}

	/** J48: a sent message joins the thread on screen and on the server. */
	@Test
	public void sentFeedbackIsListed() throws Exception {
		signIn("13800000002", "secret2", "Writer");
		FeedbackActivity feedback = start(FeedbackActivity.class, null);
		type(feedback, R.id.ed_input, "目录 太长");
		click(feedback, R.id.tv_send);
		ListView list = feedback.findViewById(R.id.lv_content);
		waitUntil("the message listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("目录 太长", row(list, 0, R.id.tv_right_content));
		assertEquals("", text(feedback.getWindow().getDecorView(), R.id.ed_input));

		// A second screen must show the sent message again, loaded anew rather than kept from the
		// first screen.
		FeedbackActivity again = start(FeedbackActivity.class, null);
		ListView stored = again.findViewById(R.id.lv_content);
		waitUntil("the thread reloaded", () -> stored.getAdapter() != null);
		assertEquals("目录 太长", row(stored, 0, R.id.tv_right_content));
	}

	/** J48: the thread is cached per user; offline, the next user on the phone sees none of the last one's. */
	@Test
	public void theCachedThreadIsPerUser() throws Exception {
		User reader = signIn("13800000001", "secret1", "Reader");
		server.replyFeedback(reader.encryptId, "For the reader");
		assertEquals(1, thread().size());
		signIn("13800000002", "secret2", "Writer");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the second user's fetch run offline, so it can only
		// return cached data, and that must not include the first user's reply.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(thread().isEmpty());
	}

	/** The current user's feedback thread, as the feedback screen's task hands it on. */
	private static List<?> thread() {
		List<Object> got = new ArrayList<Object>();
		// Each message the task posts to the main looper is collected, and the first one's obj is
		// taken as the thread list.
		new FeedbackListUtil(new Handler(Looper.getMainLooper(), m -> got.add(m.obj))).execute();
		waitUntil("the thread", () -> !got.isEmpty());
		return (List<?>) got.get(0);
	}

	/** An empty message is not sent (no progress dialog): the input shakes. */
	@Test
	public void emptyFeedbackShakes() throws Exception {
		signIn("13800000003", "secret3", "Quiet");
		FeedbackActivity feedback = start(FeedbackActivity.class, null);
		click(feedback, R.id.tv_send);
		assertNotNull(feedback.findViewById(R.id.ed_input).getAnimation());
		// No dialog at all proves the send never started, since sending shows a progress dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static String row(ListView list, int position, int id) {
		// Passing no convertView builds a fresh row, so a position can be read whether or not it
		// is laid out.
		return text(list.getAdapter().getView(position, null, list), id);
	}
}
