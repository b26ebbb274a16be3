/*
 * Tests the welcome screen in Robolectric. One case swipes WelcomeActivity's pager through the
 * guide to the log-in page and waits for AppConfig to record the guide as seen. The other starts
 * the screen for a signed-in user and checks which activity follows it, with and without Back.
 * swipeLeft builds the touch gesture that moves the pager on, since nothing on the host drags it.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.widget.ReaderViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class WelcomeActivityTest extends AppTestBase {

	/** J1: a first launch shows three guide pages, then the page with log-in and register. */
	@Test
	public void firstLaunchWalksTheGuideToTheLoginPage() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		ReaderViewPager pager = welcome.findViewById(R.id.vp_content);
		// Four pages: the three guide pages and the log-in page after them.
		assertEquals(4, pager.getAdapter().getCount());

		for (int page = 1; page <= 3; page++) {
			swipeLeft(pager);
			// The loop variable changes on each pass, so its value is copied into an effectively
			// final local that the lambda may capture.
			int expected = page;
			waitUntil("page " + page, () -> pager.getCurrentItem() == expected);
		}
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.bt_login).getVisibility());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_login).getVisibility());
		// The host draws no frames, so the pager's settling scroll is stepped here, as drawing would.
		waitUntil("the guide is marked seen", () -> {
			pager.computeScroll();
			// The pref defaults to true, so a missing key reads as not yet seen, and the wait ends
			// only once the welcome screen has written false.
			return !AppConfig.getAppConfig(welcome).getBooleanPref("is_show_welcome", true);
		});
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_intro).getVisibility());
	}

	/** J1: a stored user goes on to the index after a second, unless Back has left the welcome screen by then. */
	@Test
	public void aStoredUserGoesOnToTheIndexUnlessWelcomeWasLeft() throws Exception {
		signIn("13800000001", "secret1", "Reader");
		// setup runs create, start and resume, so the screen is fully shown before the wait for
		// the index.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(IndexActivity.class.getName(), waitStarted("the index").getComponent().getClassName());

		ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
		left.get().onBackPressed();
		left.pause();
		for (int i = 0; i < 40; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// A null from nextStarted means no activity was started after Back and pause.
		assertEquals(null, nextStarted());
	}

	/**
	 * Sends a drag from right to left at mid-height: down at 90% of the width, ten moves 10 ms
	 * apart that each reach 8% further left, then up at 110 ms at 10% of the width. For a 1000 px
	 * wide view that is 900, 820 … 100, a fast 800 px drag that moves a ViewPager forward one
	 * page.
	 */
	private static void swipeLeft(View view) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float from = view.getWidth() * 0.9f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					from - i * view.getWidth() * 0.08f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
				from - view.getWidth() * 0.8f, y, 0));
	}
}
