/*
 * Exercises the book reader under Robolectric. Each test publishes a book on the test server as a
 * registered writer, signs in a reader and starts BookReadActivity with the book id. It then
 * checks the chapter list, toasts, saved preferences, colours and dialogs. openReader is the
 * shared one-chapter setup, menu opens the popup and taps one item, and chapters and footerShows
 * read the list so waits can poll it.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BookReadActivityTest extends AppTestBase {

	/** A chapter longer than the screen: forty indented paragraphs. */
	private static final String LONG = new String(new char[40]).replace("\0", "\u3000\u3000line");

	/** The chapters in the list, by name. */
	static String chapters(ListView list) {
		// Positions 0 and count − 1 are skipped, so only the items between the adapter's first and
		// last are read as BookMenu; with four items, k runs 1 and 2 and two names come back. A
		// missing adapter gives "[]", and List.toString gives the bracketed form the assertions
		// compare against.
		List<String> names = new ArrayList<String>();
		for (int k = 1; list.getAdapter() != null && k < list.getAdapter().getCount() - 1; k++)
			names.add(((BookMenu) list.getAdapter().getItem(k)).menuName);
		return names.toString();
	}

	/** Whether the list's footer is in view with this text. */
	private static boolean footerShows(ListView list, String hint) {
		// findViewById returns null while no view with the footer id is in the list's hierarchy,
		// which counts as not shown.
		View footer = list.findViewById(R.id.tv_footer_hint);
		return footer != null && hint.equals(((TextView) footer).getText().toString());
	}

	/** J37: reading starts at the bookmark, pulling down adds the chapter before, the end the ones after. */
	@Test
	public void readingStartsAtTheBookmarkAndMovesBothWays() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		String bookId = publishBook(writer, "Snow", "", "", Collections.emptyList(), LONG, LONG, LONG);
		BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("bookId", bookId));
		waitUntil("the detail", () -> "Snow".equals(text(detail, R.id.tv_novelName)));
		// Storing 2 under read_menu_ plus the book id before tapping read makes the reader open at
		// the second chapter, which the toast and the single-chapter list then confirm.
		AppConfig.getAppConfig(detail).setIntPref("read_menu_" + bookId, 2);
		click(detail, R.id.bt_read);

		BookReadActivity reader = start(BookReadActivity.class, nextStarted());
		ListView list = reader.findViewById(R.id.lv_content);
		waitToast(string(R.string.last_read_menu, "Chapter 2"));
		assertEquals("[Chapter 2]", chapters(list));
		waitUntil("laid out", () -> list.getChildCount() > 0);
		// Dragging by a positive distance is the pull-down that must prepend the chapter before
		// the bookmark.
		drag(list, 400);
		waitUntil("chapter 1", () -> chapters(list).equals("[Chapter 1, Chapter 2]"));
		// At most forty upward drags, stopping once the footer shows the wait_update text, keep
		// the loop bounded; if the footer never shows, the assertion below fails instead of
		// hanging.
		for (int i = 0; i < 40 && !footerShows(list, string(R.string.wait_update)); i++)
			drag(list, -400);
		assertEquals("[Chapter 1, Chapter 2, Chapter 3]", chapters(list));
	}

	/** J37: a book with no published chapter says so and closes the reader. */
	@Test
	public void aBookWithoutChaptersClosesTheReader() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		String bookId = publishBook(writer, "Snow", "", "", Collections.emptyList());

		BookReadActivity reader = start(BookReadActivity.class, new Intent().putExtra("bookId", bookId));
		waitToast(string(R.string.no_chapter));
		assertTrue(reader.isFinishing());
	}

	/** The reader of a one-chapter book, its chapter shown. */
	private BookReadActivity openReader() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		String bookId = publishBook(writer, "Snow", "", "", Collections.emptyList(), "first");
		BookReadActivity reader = start(BookReadActivity.class, new Intent().putExtra("bookId", bookId));
		ListView list = reader.findViewById(R.id.lv_content);
		// Returning only once a tv_content view exists lets callers read the chapter's text size
		// and colour straight away.
		waitUntil("the chapter", () -> list.getChildCount() > 1 && list.findViewById(R.id.tv_content) != null);
		return reader;
	}

	/** Opens the reader's menu and taps one of its items. */
	private static void menu(BookReadActivity reader, int item) {
		click(reader, R.id.iv_menu);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(item).performClick();
		// Idling runs the click's queued main-looper work so the popup's dismissal has happened
		// before it is checked.
		idle();
		assertFalse(menu.isShowing());
	}

	/** J38: the text size dialog steps the size, kept from 14 to 36, saved; night mode recolours the reader. */
	@Test
	public void textSizeAndNightModeChangeTheReader() throws Exception {
		BookReadActivity reader = openReader();
		ListView list = reader.findViewById(R.id.lv_content);
		menu(reader, R.id.tv_textSize);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Two taps must store 20 under rdfontsize and then enlarge the shown text to 20.
		dialog.findViewById(R.id.iv_textSize_add).performClick();
		dialog.findViewById(R.id.iv_textSize_add).performClick();
		assertEquals(20, AppConfig.getAppConfig(reader).getIntPref("rdfontsize", 0));
		waitUntil("bigger text", () -> ((TextView) list.findViewById(R.id.tv_content)).getTextSize() == 20f);
		// Thirty taps each way go far past the range, so the stored size must stop at 36 going up
		// and at 14 going down.
		for (int i = 0; i < 30; i++)
			dialog.findViewById(R.id.iv_textSize_add).performClick();
		assertEquals(36, AppConfig.getAppConfig(reader).getIntPref("rdfontsize", 0));
		for (int i = 0; i < 30; i++)
			dialog.findViewById(R.id.iv_textSize_subtraction).performClick();
		assertEquals(14, AppConfig.getAppConfig(reader).getIntPref("rdfontsize", 0));

		menu(reader, R.id.tv_eyesMode);
		// The eye-mode item turns nightstyle on; the background is checked at once, while the text
		// colour is polled because it reaches the list rows later.
		assertTrue(AppConfig.getAppConfig(reader).getBooleanPref("nightstyle", false));
		assertEquals(Color.rgb(12, 13, 17), ((ColorDrawable) reader.findViewById(R.id.rl_read).getBackground()).getColor());
		waitUntil("night text", () -> ((TextView) list.findViewById(R.id.tv_content)).getCurrentTextColor() == Color.rgb(85, 85, 85));
	}

	/** J39: a report from the reader's menu reaches the server with its reason and closes the dialog; with no server it fails. */
	@Test
	public void aReportReachesTheServerOrTellsItFailed() throws Exception {
		BookReadActivity reader = openReader();
		menu(reader, R.id.tv_inform);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_inform_statute).performClick();
		waitToast("举报成功");
		assertFalse(dialog.isShowing());
		// The server records exactly one report, whose entry joins the signed-in user's encrypted
		// id and, after "/", the value the statute item sends.
		assertEquals(Arrays.asList(UserDbUtil.getEcryptUid() + "/2"), server.reports());

		menu(reader, R.id.tv_inform);
		Dialog again = ShadowDialog.getLatestDialog();
		// Stopping the server before the second tap makes the report fail, and the dialog must
		// then stay open.
		server.stop();
		again.findViewById(R.id.tv_inform_other).performClick();
		waitToast(string(R.string.inform_fail));
		assertTrue(again.isShowing());
	}
}
