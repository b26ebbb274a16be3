/*
 * Drives the book detail screen against the backend: users register or sign in, writers publish
 * and delete books through ApiClient, and each test opens the detail by book id and waits for its
 * name before acting. Taps on collect, cite, share and the menu are checked by the toasts they
 * raise, the views they select or hide, and the intents they start, read with nextStarted(). Two
 * tests go below the screen to the comment list cache, calling CommentListUtil and ApiUtil's list
 * calls with a main-looper Handler and reading what they hand on.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Comment;
import com.ralnelin.jimihua.been.QuoteInfo;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.logic.CommentListUtil;
import com.ralnelin.jimihua.widget.FlowLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BookDetailActivityTest extends AppTestBase {

	private static BookDetailActivity open(String bookId) {
		// Opens as the user who signed in last, with the book id as the only extra.
		return start(BookDetailActivity.class, new Intent().putExtra("bookId", bookId));
	}

	/** The writer deletes the book, as My works does. */
	private static void delete(User writer, String bookId) throws Exception {
		// The reply is not checked, so a failed delete shows only in the later assertions.
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("book_id", bookId);
		params.put("encryptId", writer.encryptId);
		ApiClient.http_get("Book/bookDelete", params, false, true);
	}

	/** J36: the reader sees the writer's book, and a "quoted by" avatar opens the quoting work. */
	@Test
	public void readerSeesTheBookAndOpensTheWorkQuotingIt() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		// Two tags and two chapters, which the detail shows as two tag views and an update line
		// ending in Chapter 2.
		String bookId = publishBook(writer, "Snow", "A long winter.", "winter,snow", Collections.emptyList(), "one", "two");
		// Thaw quotes Snow, which is what makes Snow's quoted-by row appear.
		String quoting = publishBook(writer, "Thaw", "", "", Arrays.asList(new QuoteInfo(bookId, "Snow", 1)), "x");

		BookDetailActivity detail = open(bookId);
		waitUntil("the detail", () -> "Snow".equals(text(detail, R.id.tv_novelName)));
		assertEquals(string(R.string.detail_author, "Writer"), text(detail, R.id.tv_user_nick));
		assertEquals(2, ((FlowLayout) detail.findViewById(R.id.fl_tags)).getChildCount());
		assertTrue(text(detail, R.id.tv_update_date).endsWith("Chapter 2"));
		assertEquals("A long winter.", text(detail, R.id.tv_intro));
		assertFalse(detail.findViewById(R.id.ll_collection).isSelected());

		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_bequotes).getVisibility());
		AdapterView<?> bequotes = detail.findViewById(R.id.hlv_bequotes);
		// No view and position 0: the first quoting work, here Thaw.
		bequotes.performItemClick(null, 0, 0);
		Intent next = nextStarted();
		assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(quoting, next.getStringExtra("bookId"));
	}

	/** J36 login gate: with no user the log-in opens; after it the book loads, cancelled the screen leaves. */
	@Test
	public void theLoginGateLoadsTheBookAfterLogInAndLeavesWhenCancelled() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		String bookId = publishBook(writer, "Snow", "", "", Collections.emptyList(), "one");

		// No one is signed in yet, so opening the book starts the log-in first.
		BookDetailActivity cancelled = open(bookId);
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(cancelled).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		BookDetailActivity detail = open(bookId);
		login = nextStarted();
		// The sign-in happens before the log-in result arrives, so the screen finds a user when
		// the result comes.
		signIn("13800000002", "secret2", "Reader");
		shadowOf(detail).receiveResult(login, Activity.RESULT_OK, new Intent());
		waitUntil("the detail", () -> "Snow".equals(text(detail, R.id.tv_novelName)));
	}

	/** J36: until the detail arrives (here it never does) collect and menu wait for it; Read opens by the id. */
	@Test
	public void tapsBeforeTheDetailWaitForItButReadOpens() throws Exception {
		signIn("13800000002", "secret2", "Reader");
		// With the server stopped, the detail never arrives.
		server.stop();
		BookDetailActivity detail = open("B1");
		// Collect and menu taps come first, and the screen must still be alive afterwards for Read
		// to start with the bare id.
		click(detail, R.id.ll_collection);
		click(detail, R.id.iv_menu);
		click(detail, R.id.bt_read);
		assertEquals("B1", nextStarted().getStringExtra("bookId"));
	}

	/** J36: a book its writer deleted, or one the site shielded, only tells so. */
	@Test
	public void deletedAndShieldedBooksTellSo() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		String deleted = publishBook(writer, "Snow", "", "", Collections.emptyList(), "one");
		String shielded = publishBook(writer, "Rain", "", "", Collections.emptyList(), "one");
		delete(writer, deleted);
		// The server marks the second book shielded rather than deleted, which gives the other
		// tip.
		server.shield(shielded);

		BookDetailActivity detail = open(deleted);
		waitToast(string(R.string.book_delete_tip));
		// The name stays empty: nothing of a deleted book is shown.
		assertEquals("", text(detail, R.id.tv_novelName));
		open(shielded);
		waitToast(string(R.string.book_shield_tip));
	}

	/** J40: the collect button collects the book, the server keeps it, and a second tap uncollects it. */
	@Test
	public void collectAndUncollectABook() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		String bookId = publishBook(writer, "Snow", "", "", Collections.emptyList(), "one");
		BookDetailActivity detail = open(bookId);
		waitUntil("the detail", () -> "Snow".equals(text(detail, R.id.tv_novelName)));

		click(detail, R.id.ll_collection);
		waitToast(string(R.string.collected_success));
		assertTrue(detail.findViewById(R.id.ll_collection).isSelected());
		// A second screen on the same book reads the collect state from the server.
		BookDetailActivity again = open(bookId);
		waitUntil("collected on the server", () -> again.findViewById(R.id.ll_collection).isSelected());

		// The tap goes to the first screen, which still shows the book as collected, so it
		// uncollects.
		click(detail, R.id.ll_collection);
		waitToast(string(R.string.del_collect_book_success));
		assertFalse(detail.findViewById(R.id.ll_collection).isSelected());
	}

	/** J40, J43: a book deleted while it is shown can be neither collected nor cited. */
	@Test
	public void aDeletedBookCannotBeCollectedNorCited() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		String bookId = publishBook(writer, "Snow", "", "", Collections.emptyList(), "one");
		BookDetailActivity detail = open(bookId);
		waitUntil("the detail", () -> "Snow".equals(text(detail, R.id.tv_novelName)));
		// Deleted after the detail is shown, so the screen still holds the book while the server
		// no longer has it.
		delete(writer, bookId);

		click(detail, R.id.ll_collection);
		waitToast(string(R.string.collected_fail));
		assertFalse(detail.findViewById(R.id.ll_collection).isSelected());
		// Citing opens the cite menu; creating a novel from it fails for the deleted book.
		click(detail, R.id.ll_citing);
		click(detail, R.id.rl_create_novel);
		waitToast(string(R.string.create_quote_fail));
		// No screen is started after the failure.
		assertEquals(null, nextStarted());
	}

	/** J43: citing the book collects it first, then a new idea opens quoting it; Back hides the cite menu. */
	@Test
	public void citingTheBookStartsANewIdeaQuotingIt() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		String bookId = publishBook(writer, "Snow", "", "", Collections.emptyList(), "one");
		BookDetailActivity detail = open(bookId);
		waitUntil("the detail", () -> "Snow".equals(text(detail, R.id.tv_novelName)));
		click(detail, R.id.ll_citing);
		// Back with the cite menu open closes the menu, not the screen.
		detail.onBackPressed();
		assertEquals(View.GONE, detail.findViewById(R.id.rl_produce).getVisibility());
		assertFalse(detail.isFinishing());

		click(detail, R.id.ll_citing);
		click(detail, R.id.rl_create_idea);
		// Creating an idea collects the book first; the idea screen is started after that.
		waitUntil("collected", () -> detail.findViewById(R.id.ll_collection).isSelected());
		Intent produce = nextStarted();
		assertEquals(ProduceIdeaActivity.class.getName(), produce.getComponent().getClassName());
		ProduceIdeaActivity idea = start(ProduceIdeaActivity.class, produce);
		// The new idea starts with one quote, this book.
		assertEquals("1", text(idea, R.id.tv_quote_count));
	}

	/** J44: sharing to a platform picked on the board sends the name, the intro's first 30 characters and the link. */
	@Test
	public void shareTheBook() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		String bookId = publishBook(writer, "Snow", "A long winter in the north, with snow to the roofs.", "",
				Collections.emptyList(), "one");
		BookDetailActivity detail = open(bookId);
		waitUntil("the detail", () -> "Snow".equals(text(detail, R.id.tv_novelName)));
		click(detail, R.id.iv_share);
		// Picks the first platform on the share board.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// The started intent is a chooser; the message itself is its EXTRA_INTENT.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Snow", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The intro's first 30 characters, cut after "wi", then a line break and the server's
		// share link for the book.
		assertEquals("A long winter in the north, wi\n" + server.getBaseUrl() + "Index/share?book_id=" + bookId,
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Comments are cached per book and idea: offline, each shows its own, the idea none. */
	@Test
	public void commentsAreCachedPerBookAndIdea() throws Exception {
		User writer = signIn("13800000001", "secret1", "Writer");
		String bookId = publishBook(writer, "Snow", "", "", Collections.emptyList(), "one");
		String ideaId = publishIdea(writer, "<p>Dusk</p>", "", Collections.emptyList());
		server.addComment(writer.encryptId, bookId, CommentListUtil.BOOK_COMMENT, "On the book");
		// This first load, made online, is what fills the book's cache.
		assertEquals("On the book", comments(bookId, CommentListUtil.BOOK_COMMENT).get(0).content);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("On the book", comments(bookId, CommentListUtil.BOOK_COMMENT).get(0).content);
		// The idea's comments were never loaded, so offline there is nothing cached for it.
		assertTrue(comments(ideaId, CommentListUtil.IDEA_COMMENT).isEmpty());
	}

	/** A cached comment list handed on before the server's newer one keeps the cached rows. */
	@Test
	public void aCachedListHandedOnKeepsItsRows() throws Exception {
		User writer = signIn("13800000001", "secret1", "Writer");
		String bookId = publishBook(writer, "Snow", "", "", Collections.emptyList(), "one");
		server.addComment(writer.encryptId, bookId, CommentListUtil.BOOK_COMMENT, "First");
		List<Object> handed = new ArrayList<Object>();
		// Every message's obj goes into handed; the messages run only when the main looper does.
		Handler handler = new Handler(Looper.getMainLooper(), m -> handed.add(m.obj));
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("rid", bookId);
		param.put("rid_type", CommentListUtil.BOOK_COMMENT);
		// First round: one comment on the server, read once under the key "fresh" and once under
		// "stale" with a time limit of 0.
		ApiUtil.getResultListByGet("Comment/commentList", param, "fresh", handler, 1, Comment.class);
		ApiUtil.getResultListByGetLimitTime("Comment/commentList", param, "stale", handler, 1, 0, Comment.class);
		// A second comment, only on the server, so the caches still hold one row.
		server.addComment(writer.encryptId, bookId, CommentListUtil.BOOK_COMMENT, "Second");
		// Lets the clock pass the 0 limit on the stale entry.
		Thread.sleep(10);

		// Both calls return the server's two rows.
		assertEquals(2, ApiUtil.getResultListByGet("Comment/commentList", param, "fresh", handler, 1, Comment.class).size());
		assertEquals(2, ApiUtil.getResultListByGetLimitTime("Comment/commentList", param, "stale", handler, 1, 0,
				Comment.class).size());
		// Runs the messages posted so far.
		idle();
		// Two messages in all, each with one row, though the second round's calls returned two:
		// what was handed on is not the newer list.
		assertEquals(2, handed.size());
		assertEquals(1, ((List<?>) handed.get(0)).size());
		assertEquals(1, ((List<?>) handed.get(1)).size());
	}

	/** The comments of a book or idea, first page, as the comment list task hands them on. */
	@SuppressWarnings("unchecked")
	private static List<Comment> comments(String id, int type) {
		List<Object> got = new ArrayList<Object>();
		// Page 1 with 20 rows; the task hands its list on through the handler, and the first
		// message is taken as the result.
		new CommentListUtil(new Handler(Looper.getMainLooper(), m -> got.add(m.obj)), id, type, 1, 20).execute();
		waitUntil("the comments", () -> !got.isEmpty());
		return (List<Comment>) got.get(0);
	}

	/** J45: the menu's copyright item shows the book's terms; its report item is not there yet. */
	@Test
	public void theMenuShowsTheCopyrightTerms() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		BookDetailActivity detail = open(publishBook(writer, "Snow", "", "", Collections.emptyList(), "one"));
		waitUntil("the detail", () -> "Snow".equals(text(detail, R.id.tv_novelName)));
		click(detail, R.id.iv_menu);
		// The menu is a PopupWindow, read back from Robolectric's application shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.rl_copyright).performClick();
		TextView terms = ShadowDialog.getLatestDialog().findViewById(R.id.tv_copyright);
		assertEquals(string(R.string.original_public_intro), terms.getText().toString());
		assertFalse(menu.isShowing());

		click(detail, R.id.iv_menu);
		// The report item only raises the no_accomplish toast.
		menu.getContentView().findViewById(R.id.rl_inform).performClick();
		waitToast(string(R.string.no_accomplish));
	}
}
