/*
 * Checks the welcome screen's hand-off to the index for a stored user, and the index's double back
 * press to exit.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class IndexActivityTest extends AppTestBase {

	/** J2: with a stored user the welcome screen hides its buttons and opens the index on Produce. */
	@Test
	public void storedUserOpensTheIndex() throws Exception {
		signIn("13800000001", "secret1", "Reader");
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		assertEquals(View.GONE, welcome.findViewById(R.id.ll_login).getVisibility());
		// waitStarted polls until the welcome screen has started an activity.
		Intent started = waitStarted("the index opens");
		assertEquals(IndexActivity.class.getName(), started.getComponent().getClassName());
		// The welcome screen finishes once it has started the index.
		assertTrue(welcome.isFinishing());
		IndexActivity index = start(IndexActivity.class, started);
		assertEquals(0, ((ViewPager) index.findViewById(R.id.vp_index)).getCurrentItem());
		assertTrue(index.findViewById(R.id.ll_tab).findViewById(R.id.rl_produce).isSelected());
	}

	/** J53: a back press only warns, and so does one 3 s later; a second one within 3 s exits. */
	@Test
	public void doubleBackExits() throws Exception {
		signIn("13800000001", "secret1", "Reader");
		IndexActivity index = start(IndexActivity.class, null);
		index.onBackPressed();
		assertEquals(string(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		// The app reads the wall clock, so the 3 s really pass.
		long first = System.currentTimeMillis();
		// 3100 ms clears the 3000 ms window with margin, so the next press counts as a first press
		// again and only warns.
		waitUntil("3 s pass", () -> System.currentTimeMillis() - first > 3100);
		ShadowToast.reset();
		index.onBackPressed();
		assertEquals(string(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(index.isFinishing());
		// This press comes within 3 s of the previous one, so the index finishes and kills its own
		// process.
		index.onBackPressed();
		assertTrue(index.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
