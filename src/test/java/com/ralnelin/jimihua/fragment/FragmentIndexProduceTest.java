/*
 * Tests the Produce tab of IndexActivity against the test server. Books are created through
 * bookOnServer and raw api calls, and a first run of produceTab lists them. A freshly started
 * IndexActivity is then watched twice: first for its cached rows, then for the rows synced from
 * the server. page runs IndexProduceBookUtil on its own to check paging. The helpers names, texts
 * and button read row names, dialog texts and dialog buttons out of the view tree.
 */
package com.ralnelin.jimihua.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.WriterTestBase;
import com.ralnelin.jimihua.activity.CreateChapterActivity;
import com.ralnelin.jimihua.activity.IdeaDetailActivity;
import com.ralnelin.jimihua.activity.IndexActivity;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.logic.IndexProduceBookUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentIndexProduceTest extends WriterTestBase {

	/**
	 * J14: the tab shows the cached books at once, then merges the server's: a new book is added,
	 * a deleted one dropped, a newer one replaced; chapters written on another device come along.
	 * With the last book deleted the tab empties.
	 */
	@Test
	public void theTabSyncsTheBooksWithTheServer() throws Exception {
		String gone = bookOnServer("Gone");
		String kept = bookOnServer("Kept");
		// The later start expects these two names as its cached rows, so this first load must come
		// before the server changes below.
		assertEquals(set("Gone", "Kept"), names(produceTab()));

		api("Book/bookDelete", "book_id", gone);
		// On the server, a history entry renames Kept and a menu entry gives it a first chapter,
		// both made outside this screen.
		api("Book/bookHistoryAdd", "book_id", kept, "book_name", "Renamed", "book_detail", INTRO, "copyright", 0);
		api("Menu/menuHistoryAdd", "book_id", kept, "menu_name", "One", "menu_content", "The first chapter.");
		IndexActivity index = start(IndexActivity.class, null);
		ListView books = index.findViewById(R.id.lv_books);
		waitUntil("the cached rows", () -> books.getChildCount() == 2);
		// The rows still show Gone and Kept, the names from before the server changes, which shows
		// that they come from the cache.
		assertEquals(set("Gone", "Kept"), names(books));

		// After the sync Gone is dropped and Kept is replaced by its renamed version, which leaves
		// one row.
		waitUntil("the synced rows", () -> names(books).equals(set("Renamed")));
		assertEquals("1", text(books.getChildAt(0), R.id.tv_chapter_count));
		// The synced chapter's text is kept in the local menu cache under chapter id "1".
		assertEquals("The first chapter.", BookMenuCacheUtil.getInstance().queryContentById(kept, "1"));

		api("Book/bookDelete", "book_id", kept);
		ListView none = start(IndexActivity.class, null).findViewById(R.id.lv_books);
		waitUntil("the cached row", () -> none.getChildCount() == 1);
		// The cached row must appear first and then go once the server reports Kept deleted.
		// Waiting for 1 before 0 keeps the state from before anything loaded from passing as the
		// empty result.
		waitUntil("no rows", () -> none.getChildCount() == 0);
	}

	/** J14: a book tapped while the tab still syncs asks first; going on opens its chapter editor. */
	@Test
	public void aBookTappedWhileSyncingAsksFirst() throws Exception {
		String id = bookOnServer("Kept");
		produceTab();
		IndexActivity index = start(IndexActivity.class, null);
		ListView books = index.findViewById(R.id.lv_books);
		// The tap comes straight after the start, while the sync has not finished, which is the
		// case that asks first; the view is null and both position and id are 0.
		books.performItemClick(null, 0, 0);

		// The tip is the latest dialog shown, and its content view is searched for its texts.
		ViewGroup tip = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertTrue(texts(tip).contains(string(R.string.index_produce_tip)));
		// Presses the button labelled with Android's ok text; in the NormalDialog stub that is the
		// left button, whose listener the tab supplies.
		button(tip, string(android.R.string.ok)).performClick();
		Intent editor = nextStarted();
		assertEquals(CreateChapterActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(id, ((Book) editor.getSerializableExtra("book")).bookId);
	}

	/** J14: the books come a page at a time, newest first; the second page goes on from the first. */
	@Test
	public void theSecondPageGoesOnFromTheFirst() throws Exception {
		for (String name : new String[] { "Old", "Middle", "New" }) {
			bookOnServer(name);
			// More than a second between creations keeps the three books' times distinct and in
			// order, so newest first is well defined.
			Thread.sleep(1100);
		}
		// Page 1 of size 2 gets the two newest books; page 2 goes on after them and holds only
		// Old.
		assertEquals(set("New", "Middle"), page(1, 2));
		assertEquals(set("Old"), page(2, 2));
	}

	/** The names of the books the Produce tab's task hands on for this page. */
	@SuppressWarnings("unchecked")
	private static Set<String> page(int pageNow, int pageSize) {
		List<Object> got = new ArrayList<Object>();
		// The callback keeps only m.obj, a reference to the page's list, so recycling the message
		// after dispatch does not affect what is read.
		new IndexProduceBookUtil(new Handler(Looper.getMainLooper(), m -> got.add(m.obj)), pageNow, pageSize).execute();
		waitUntil("the page", () -> !got.isEmpty());
		Set<String> names = new HashSet<String>();
		// Unchecked cast: the first message's obj is taken to be the page's list of Books.
		for (Book book : (List<Book>) got.get(0)) {
			names.add(book.bookName);
		}
		return names;
	}

	/** J15: the banner opens the team's idea; its close button hides it, also on the next start. */
	@Test
	public void theBannerOpensItsIdeaAndClosesForGood() {
		View banner = start(IndexActivity.class, null).findViewById(R.id.rl_advertisement);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		Intent idea = nextStarted();
		assertEquals(IdeaDetailActivity.class.getName(), idea.getComponent().getClassName());
		// The banner's idea id is fixed, so the test only checks that the extra carries it.
		assertEquals("27020", idea.getStringExtra("ideaId"));
		WebView page = start(IdeaDetailActivity.class, idea).findViewById(R.id.webView_content);
		// Waits until the idea's html has been handed to the web view and contains the expected
		// text.
		waitUntil("the idea's text", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
				&& shadowOf(page).getLastLoadDataWithBaseURL().data.contains("灵感随手记"));

		banner.findViewById(R.id.iv_close).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		// A fresh IndexActivity also hides the banner, so closing it was stored and not only
		// applied to this screen.
		assertEquals(View.GONE, start(IndexActivity.class, null).findViewById(R.id.rl_advertisement).getVisibility());
	}

	/**
	 * Reads tv_novelName from each child row currently laid out, not from the adapter. As a set,
	 * the result ignores row order and would fold equal names into one.
	 */
	private static Set<String> names(ListView books) {
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < books.getChildCount(); i++) {
			names.add(text(books.getChildAt(i), R.id.tv_novelName));
		}
		return names;
	}

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	/**
	 * Collects the text of every TextView in the tree, buttons included, walking ViewGroups depth
	 * first.
	 */
	private static Set<String> texts(View view) {
		Set<String> texts = new HashSet<String>();
		if (view instanceof android.widget.TextView) {
			texts.add(((android.widget.TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * Depth-first search for the first Button whose text equals label. It gives null when none
	 * matches, and the caller then fails with a NullPointerException.
	 */
	private static Button button(View view, String label) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = button(((ViewGroup) view).getChildAt(i), label);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
