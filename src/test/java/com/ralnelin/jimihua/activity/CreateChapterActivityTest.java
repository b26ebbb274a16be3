/*
 * Drives the chapter editor of a writer's book under WriterTestBase, which provides the book on
 * the server, the Produce tab, restarts, network switching and direct API calls. Tests fill the
 * editor's fields, move on with the next-chapter button or leave with back. They then check the
 * toasts, the local chapter cache in BookMenuCacheUtil and the server's copy. The next-chapter
 * step saves or publishes before the following editor opens, and back runs a backup, so the cache
 * and server are compared only after those toasts.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechRecognizer;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.WriterTestBase;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class CreateChapterActivityTest extends WriterTestBase {

	/**
	 * J18 with J19's saving: a chapter is written, backed up on going to the next, the next one
	 * links back to it and is backed up on leaving; after a restart the Produce tab counts both
	 * and the book reopens its last chapter.
	 */
	@Test
	public void chaptersAreWrittenBackedUpAndComeBackAfterARestart() throws Exception {
		String id = bookOnServer("Kept");
		CreateChapterActivity editor = openFirstBook();
		write(editor, "One", "The first chapter.");
		click(editor, R.id.tv_create_next_chapter);
		// Going to the next chapter backs the first one up, shown by the menu_backup toast, before
		// the new editor starts.
		waitToast(string(R.string.menu_backup));
		editor = next(CreateChapterActivity.class);
		assertEquals(string(R.string.last_chapter, "One"), text(editor, R.id.tv_last_chapter));
		write(editor, "Two", "The second chapter.");
		// The second chapter reaches the local cache without any button being tapped, so the test
		// polls for two menu ids.
		waitUntil("the local save", () -> BookMenuCacheUtil.getInstance().queryAllMenuId(id).size() == 2);
		click(editor, R.id.tv_back);
		waitToast(string(R.string.backup_chapter_success));
		assertTrue(editor.isFinishing());

		restart();
		View row = produceTab().getChildAt(0);
		assertEquals("2", text(row, R.id.tv_chapter_count));
		// Spaces are not counted: "The first chapter." has 16 non-blank characters and "The second
		// chapter." has 17, so the row must show 33.
		assertEquals(String.valueOf("TheFirstChapter.TheSecondChapter.".length()), text(row, R.id.tv_word_count));
		editor = openFirstBook();
		assertEquals("Two", text(editor, R.id.ed_chapter_title));
		assertEquals("The second chapter.", text(editor, R.id.ed_chapter_content));
		assertEquals(string(R.string.last_chapter, "One"), text(editor, R.id.tv_last_chapter));
		// Passing is_draft 1 lists the draft chapters, which must come back in writing order.
		BookMenu[] onServer = new Gson().fromJson(api("Menu/getDirectoryList", "book_id", id, "is_draft", 1), BookMenu[].class);
		assertEquals("One", onServer[0].menuName);
		assertEquals("Two", onServer[1].menuName);
	}

	/**
	 * J18: a new chapter of a book continued on another device links to the server's last
	 * chapter, which opens with its text fetched.
	 */
	@Test
	public void aNewChapterLinksToTheLastChapterOnTheServer() throws Exception {
		String id = bookOnServer("Kept");
		ListView books = produceTab();
		// The chapter is added through the API only, so the editor can learn of it only from the
		// server.
		api("Menu/menuHistoryAdd", "book_id", id, "menu_name", "One", "menu_content", "The first chapter.");
		books.performItemClick(books.getChildAt(0), 0, 0);
		CreateChapterActivity editor = next(CreateChapterActivity.class);
		waitUntil("the link", () -> text(editor, R.id.tv_last_chapter).equals(string(R.string.last_chapter, "One")));
		click(editor, R.id.tv_last_chapter);

		CreateChapterActivity last = next(CreateChapterActivity.class);
		// The tapped chapter's text is fetched from the server, so the test waits for it.
		waitUntil("the chapter's text", () -> text(last, R.id.ed_chapter_content).equals("The first chapter."));
		assertEquals("One", text(last, R.id.ed_chapter_title));
	}

	/**
	 * J18: chapters written offline keep local ids from 10000 up; the next backup uploads them
	 * oldest first and re-keys them to the server's ids.
	 */
	@Test
	public void offlineChaptersAreUploadedInOrderAndReKeyed() throws Exception {
		String id = bookOnServer("Kept");
		CreateChapterActivity editor = openFirstBook();
		// Offline, the next-chapter step fails to save on the server (save_produce_fail), yet the
		// editor still moves on.
		setOnline(false);
		write(editor, "One", "The first chapter.");
		click(editor, R.id.tv_create_next_chapter);
		waitToast(string(R.string.save_produce_fail));
		editor = next(CreateChapterActivity.class);
		write(editor, "Two", "The second chapter.");
		waitUntil("the local save", () -> BookMenuCacheUtil.getInstance().queryAllMenuId(id).size() == 2);
		// Local ids start at 10000 and count up in writing order.
		assertEquals(Arrays.asList("10000", "10001"), BookMenuCacheUtil.getInstance().queryAllMenuId(id));

		setOnline(true);
		click(editor, R.id.tv_back);
		waitToast(string(R.string.backup_chapter_success));
		// Back while online uploads both chapters oldest first, so 10000 becomes 1 and 10001
		// becomes 2, and each server id holds the matching text.
		assertEquals(Arrays.asList("1", "2"), BookMenuCacheUtil.getInstance().queryAllMenuId(id));
		assertEquals("The first chapter.", api("Menu/getContent", "book_id", id, "menu_id", "1"));
		assertEquals("The second chapter.", api("Menu/getContent", "book_id", id, "menu_id", "2"));
	}

	/** Opened with neither a book nor a chapter, the editor says so and closes. */
	@Test
	public void withoutABookTheEditorCloses() {
		CreateChapterActivity editor = start(CreateChapterActivity.class, null);
		// The toast is read without waiting, so the check happens during start itself.
		assertEquals(string(R.string.book_null), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}

	/** J18: a chapter holds at most 20000 characters besides blanks; more is undone. */
	@Test
	public void aChapterHoldsAtMost20000Characters() throws Exception {
		bookOnServer("Kept");
		CreateChapterActivity editor = openFirstBook();
		EditText content = editor.findViewById(R.id.ed_chapter_content);
		// Ten thousand NUL characters each become "ab", giving exactly the 20000-character limit.
		String full = new String(new char[10000]).replace("\0", "ab");
		content.setText(full);
		// Two spaces still fit because blanks are not counted, but the "c" would make 20001 and is
		// removed with the chapter_content_over toast.
		content.append("  ");
		content.append("c");
		assertEquals(full + "  ", content.getText().toString());
		assertEquals(string(R.string.chapter_content_over), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.word_count, 20000), text(editor, R.id.tv_word_count));
	}

	/**
	 * J19: in a published book, a chapter needs a title and a text; it is then published and the
	 * editor goes on to a new chapter.
	 */
	@Test
	public void aChapterOfAPublishedBookIsPublishedAndTheNextOneOpens() throws Exception {
		String id = bookOnServer("Kept");
		// Publishing the book first makes the next-chapter button publish the chapter instead of
		// only saving it.
		api("Book/bookPublish", "book_id", id, "book_name", "Kept", "book_detail", INTRO, "copyright", 0);
		CreateChapterActivity editor = openFirstBook();
		// The checks run title first, then content, and each missing field stops the step with its
		// own toast.
		click(editor, R.id.tv_create_next_chapter);
		assertEquals(string(R.string.no_chapter_title), ShadowToast.getTextOfLatestToast());
		type(editor, R.id.ed_chapter_title, "One");
		click(editor, R.id.tv_create_next_chapter);
		assertEquals(string(R.string.no_chapter_content), ShadowToast.getTextOfLatestToast());

		type(editor, R.id.ed_chapter_content, "The first chapter.");
		click(editor, R.id.tv_create_next_chapter);
		waitToast(string(R.string.publish_produce_success));
		editor = next(CreateChapterActivity.class);
		assertEquals("", text(editor, R.id.ed_chapter_title));
		assertEquals(string(R.string.last_chapter, "One"), text(editor, R.id.tv_last_chapter));
		// The published directory must hold just the one chapter.
		BookMenu[] published = new Gson().fromJson(api("Menu/getDirectoryList", "book_id", id), BookMenu[].class);
		assertEquals(1, published.length);
		assertEquals("One", published[0].menuName);
	}

	/**
	 * J20: auto-format drops blank lines, strips leading blanks and commas, indents each
	 * paragraph with two ideographic spaces; the result is saved.
	 */
	@Test
	public void autoFormatIndentsEachParagraph() throws Exception {
		String id = bookOnServer("Kept");
		CreateChapterActivity editor = openFirstBook();
		write(editor, "One", "  first,\n\n, \u3000second\n   \nthird");
		click(editor, R.id.iv_menu);
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.tv_auto_composing).performClick();
		String formatted = "\u3000\u3000first,\n\u3000\u3000second\n\u3000\u3000third\n";
		assertEquals(formatted, text(editor, R.id.ed_chapter_content));
		assertFalse(menu.isShowing());
		// The saved text is the formatted one without its final newline, because trim strips only
		// characters up to the space and leaves the leading U+3000 spaces; 10000 is the first
		// local chapter id.
		waitUntil("the local save", () -> formatted.trim().equals(BookMenuCacheUtil.getInstance().queryContentById(id, "10000")));
	}

	/**
	 * J26: a recognized text lands at the cursor of the focused field; without a result the
	 * dictation service's error shows.
	 */
	@Test
	public void dictationInsertsAtTheCursorOrShowsTheError() throws Exception {
		bookOnServer("Kept");
		CreateChapterActivity editor = openFirstBook();
		type(editor, R.id.ed_chapter_content, "Hello world");
		EditText content = editor.findViewById(R.id.ed_chapter_content);
		content.requestFocus();
		// The cursor sits after "Hello", at offset 5, which is where the dictated text must go.
		content.setSelection(5);
		click(editor, R.id.iv_speak);
		View panel = editor.findViewById(R.id.rl_speaking);
		assertEquals(View.VISIBLE, panel.getVisibility());

		// The recognizer is handed ", big" as its result before the panel is tapped.
		SpeechRecognizer.handResult(", big");
		panel.performClick();
		waitUntil("the dictated text", () -> content.getText().toString().equals("Hello, big world"));
		// A second tap with no result handed over must show a toast carrying the service's
		// ERROR_NO_SERVICE code.
		panel.performClick();
		waitUntil("the service's error", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.contains(String.valueOf(SpeechRecognizer.ERROR_NO_SERVICE)));
	}

	private static void write(CreateChapterActivity editor, String title, String content) {
		type(editor, R.id.ed_chapter_title, title);
		type(editor, R.id.ed_chapter_content, content);
	}

	private static String text(CreateChapterActivity editor, int id) {
		// Looking up from the window's decor view finds any field on the editor's screen.
		return text(editor.getWindow().getDecorView(), id);
	}
}
