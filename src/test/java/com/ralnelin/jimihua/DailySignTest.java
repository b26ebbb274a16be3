/*
 * Tests the Sign tab on IndexActivity and the result screen SignActivity against the per-test
 * server. Server state is built with call, acting as the user's other client, and days are changed
 * by moving the default time zone. openResult sets up two users with two days and one day of
 * sign-ins, then opens the result through the tab. openSignTab finds the tab's page in the pager,
 * and count steps the paused animation frames before reading the count.
 */
package com.ralnelin.jimihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ralnelin.jimihua.activity.IndexActivity;
import com.ralnelin.jimihua.activity.SignActivity;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

/** J32–J35: the Sign tab, signing in once a day, the result and rank, sharing it. */
public class DailySignTest extends AppTestBase {

	// Local dates in these zones always differ (26 hours apart): moving from one to the other is
	// a day change for the app's dates and for the server's.
	private static final String TODAY = "Etc/GMT+12", TOMORROW = "Etc/GMT-14";
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** J32: the tab shows today's status, sign-ins and words, and resets to unsigned on a new day. */
	@Test
	public void signTabShowsTodayAndResetsOnANewDay() throws Exception {
		// Set first, so the idea and the sign-in below fall on the earlier day.
		moveTo(TODAY);
		User alice = signIn("13800000001", "secret1", "Alice");
		// The content is 12 characters, and the tab is expected to show 12 words.
		call("Idea/ideaPublish", alice, "idea_content", "twelvewords!", "copyright", 0);
		call("User/signIn", alice);
		View tab = openSignTab(start(IndexActivity.class, null));
		assertEquals(string(R.string.signed), text(tab, R.id.tv_sign));
		assertEquals("1", count(tab));
		assertEquals("12", text(tab, R.id.tv_word_count));
		assertEquals(date(TODAY), text(tab, R.id.tv_date));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_sign_result).getVisibility());

		moveTo(TOMORROW);
		// The tick broadcast is what makes the tab re-check the date after the zone moved.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		waitUntil("reset", () -> text(tab, R.id.tv_sign).equals(string(R.string.sign)));
		assertEquals(date(TOMORROW), text(tab, R.id.tv_date));
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.tv_sign_result).getVisibility());
		// A tap on the new day signs in again, so the count becomes 2.
		tab.findViewById(R.id.rl_revolution).performClick();
		waitUntil("signed", () -> text(tab, R.id.tv_sign).equals(string(R.string.signed)));
		assertEquals("2", count(tab));
	}

	/** J33: tapping the button signs in, shows "signed" and opens the result; then it does nothing. */
	@Test
	public void signingInOpensTheResultOnce() throws Exception {
		signIn("13800000001", "secret1", "Alice");
		View tab = openSignTab(start(IndexActivity.class, null));
		assertEquals(string(R.string.sign), text(tab, R.id.tv_sign));
		assertEquals("0", count(tab));

		tab.findViewById(R.id.rl_revolution).performClick();
		waitUntil("signed", () -> text(tab, R.id.tv_sign).equals(string(R.string.signed)));
		assertEquals(SignActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("1", count(tab));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_sign_result).getVisibility());

		tab.findViewById(R.id.rl_revolution).performClick(); // signed: no request, no progress
		// Relies on the first tap having shown a progress dialog. It must be dismissed, and a
		// second tap must not show another.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The server counts one sign-in per day: signing in again the same day changes nothing. */
	@Test
	public void aSecondSignInTheSameDayCountsOnce() throws Exception {
		User alice = signIn("13800000001", "secret1", "Alice");
		View tab = openSignTab(start(IndexActivity.class, null));
		// The tab still shows unsigned, so the tap below gets the server's already-signed reply;
		// the count stays 1.
		call("User/signIn", alice); // on her other phone, after the tab loaded
		tab.findViewById(R.id.rl_revolution).performClick();
		waitUntil("signed", () -> text(tab, R.id.tv_sign).equals(string(R.string.signed)));
		assertEquals("1", count(tab));
	}

	/** J34: the result shows days, words, the share of users beaten and the top signers. */
	@Test
	public void resultShowsRankAmongUsers() throws Exception {
		SignActivity result = openResult();
		// The rank loads asynchronously, so the other fields are read only once it has arrived.
		waitUntil("percent", () -> text(result.getWindow().getDecorView(), R.id.tv_sign_rank).equals("100"));
		View root = result.getWindow().getDecorView();
		assertEquals("新晋作者", text(root, R.id.tv_sign_nick));
		assertEquals("2", text(root, R.id.tv_day));
		assertEquals("12", text(root, R.id.tv_word_count));
		assertEquals(string(R.string.sign_ranking, "100"), text(root, R.id.tv_sign_ranking));
		assertEquals("Alice", text(root, R.id.tv_user1));
		assertEquals("Bob", text(root, R.id.tv_user2));
		result.findViewById(R.id.iv_close).performClick();
		assertTrue(result.isFinishing());
	}

	/** J35: the board offers five platforms; each gets title, text and link, all but Sina the image. */
	@Test
	public void shareSendsTheResult() throws Exception {
		SignActivity result = openResult();
		waitUntil("result", () -> text(result.getWindow().getDecorView(), R.id.tv_day).equals("2"));
		String content = string(R.string.sign_share_content, "2", "12", "100", "新晋作者");
		// Items 1 and 0 of the five-item list asserted below; only item 0 is sent without an
		// image.
		for (int platform : new int[] { 1, 0 }) { // QQ, then Sina
			result.findViewById(R.id.rl_share).performClick();
			AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("[新浪微博, QQ, QQ空间, 微信, 微信朋友圈]", Arrays.toString(shadowOf(board).getItems()));
			shadowOf(board).clickOnItem(platform);
			// The started intent wraps the send intent in EXTRA_INTENT.
			Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(string(R.string.sign_share_title, "100"), send.getStringExtra(Intent.EXTRA_SUBJECT));
			String link = server.getBaseUrl() + "Index/share?encryptId=" + UserDbUtil.getEcryptUid();
			assertEquals(content + "\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));
			Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
			if (platform == 0) {
				assertNull(image);
			} else {
				int width = result.findViewById(R.id.rl_shareCache).getWidth();
				// The shared image is expected to be rendered from rl_shareCache, so its width
				// equals that view's.
				assertEquals(width, BitmapFactory.decodeFile(image.getPath()).getWidth());
			}
		}
	}

	/** Alice signed yesterday and today, Bob only today; Alice opens her result from the tab. */
	private SignActivity openResult() throws Exception {
		moveTo(TODAY);
		User bob = register("13800000002", "secret2", "Bob");
		User alice = signIn("13800000001", "secret1", "Alice");
		call("Idea/ideaPublish", alice, "idea_content", "twelvewords!", "copyright", 0);
		call("User/signIn", alice);
		// After the zone moves, the first user has signed on two days and the second on one.
		moveTo(TOMORROW);
		call("User/signIn", alice);
		call("User/signIn", bob);
		View tab = openSignTab(start(IndexActivity.class, null));
		tab.findViewById(R.id.tv_sign_result).performClick();
		// Robolectric does not launch the intent the tab fired, so the test starts SignActivity
		// with it.
		return start(SignActivity.class, nextStarted());
	}

	/** Goes to the Sign tab by its bottom-bar button and waits for the status; returns the page. */
	private static View openSignTab(IndexActivity index) {
		click(index, R.id.rl_sign);
		View page = index.findViewById(R.id.rl_revolution);
		// Climbs from the button until the view is a direct child of vp_index, so tab is the whole
		// page holding the count and result views.
		while (page.getParent() != index.findViewById(R.id.vp_index)) {
			page = (View) page.getParent();
		}
		View tab = page;
		waitUntil("sign status", () -> tab.findViewById(R.id.rl_revolution).isShown());
		return tab;
	}

	/** The sign count once its one-second count-up has ended, stepped frame by frame. */
	private static String count(View tab) {
		// 90 frames of 16 ms move the clock 1440 ms, past the one-second count-up, because the
		// Choreographer is paused.
		for (int frame = 0; frame < 90; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		return text(tab, R.id.tv_sign_count);
	}

	private static void moveTo(String zone) {
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
	}

	private static String date(String zone) {
		// LocalDate.toString gives the ISO year-month-day form the tab is expected to show.
		return LocalDate.now(ZoneId.of(zone)).toString();
	}

	/** A call the user's own client makes, e.g. from another phone. */
	private static void call(String path, User user, Object... params) throws Exception {
		Map<String, Object> p = ApiUtil.addRequiredParam();
		p.put("encryptId", user.encryptId);
		for (int i = 0; i < params.length; i += 2) {
			p.put((String) params[i], params[i + 1]);
		}
		ApiClient.http_get(path, p, false, true);
	}
}
