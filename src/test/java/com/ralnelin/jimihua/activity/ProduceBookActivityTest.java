package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.WriterTestBase;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProduceBookActivityTest extends WriterTestBase {

	/**
	 * J16: a new book from the Produce tab is saved on the device under a local id, and backed up
	 * for its first chapter: the server's id replaces the local one.
	 */
	@Test
	public void aNewBookIsSavedThenBackedUpForItsFirstChapter() throws Exception {
		// The Produce tab's button is expected to start ProduceBookActivity, and next takes up the
		// activity it started.
		click(start(IndexActivity.class, null), R.id.ll_produce_book);
		ProduceBookActivity produce = next(ProduceBookActivity.class);
		type(produce, R.id.ed_book_name, "Night Roads");
		type(produce, R.id.ed_book_detail, INTRO);
		// The book is saved locally while the user types, before any chapter exists, so the cache
		// holds exactly one row, and that row has no server book id yet.
		waitUntil("the local save", () -> BookCacheUtil.getInstance().queryAll().size() == 1);
		assertFalse(BookCacheUtil.getInstance().queryAll().get(0).hasBookId);
		click(produce, R.id.iv_tags);
		Dialog tags = ShadowDialog.getLatestDialog();
		((EditText) tags.findViewById(R.id.ed_tags)).setText("road,night");
		tags.findViewById(R.id.bt_tags_submit).performClick();

		// Creating a chapter triggers the backup: the Book handed to CreateChapterActivity must
		// already carry the server's id, which is then looked up on the server.
		click(produce, R.id.tv_create_chapter);
		Book book = (Book) next(CreateChapterActivity.class).getIntent().getSerializableExtra("book");
		Book onServer = new Gson().fromJson(api("Book/detail", "book_id", book.bookId), Book.class);
		assertEquals("Night Roads", onServer.bookName);
		assertEquals(INTRO, onServer.detail);
		assertEquals("road,night", onServer.tags);
		// The cache still has one row holding the server's id, so the local entry was updated and
		// no second row was added.
		List<Book> cached = BookCacheUtil.getInstance().queryAll();
		assertEquals(1, cached.size());
		assertEquals(book.bookId, cached.get(0).bookId);
	}

	/** J16: the name takes 1 to 15 characters, the intro 10 to 500; typing past 500 is undone. */
	@Test
	public void nameAndIntroMustFitTheirLimits() {
		ProduceBookActivity produce = start(ProduceBookActivity.class, null);
		// The limits reach the messages as format arguments: 15 for the name, and 10 and 500 for
		// the intro.
		String nameErr = string(R.string.book_name_err, 15);
		String introErr = string(R.string.book_detail_err, 10, 500);
		// Boundary cases: an empty name and a 16-character name both fail the name check, while a
		// 15-character name passes, so a 9-character intro is what fails.
		assertEquals(nameErr, publish(produce, "", INTRO));
		assertEquals(nameErr, publish(produce, "Sixteen letters!", INTRO));
		assertEquals(introErr, publish(produce, "Fifteen letters", "Nine char"));
		ShadowToast.reset();
		publish(produce, "Fifteen letters", "Ten chars.");
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		EditText intro = produce.findViewById(R.id.ed_book_detail);
		// The intro is filled to exactly 500 characters, then two more are appended. The field
		// must keep the first 500 and show the intro error toast, and the counter is formatted
		// with 0 and 500.
		intro.setText(repeat('a', 500));
		intro.append("bc");
		assertEquals(repeat('a', 500), intro.getText().toString());
		assertEquals(introErr, ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.book_detail_count, 0, 500), text(produce.getWindow().getDecorView(), R.id.tv_word_count));
	}

	/**
	 * J16: tags are split at commas (either width) and new lines, cut to 6 characters, at most
	 * 6; six characters typed make a tag; a tag can be removed; the book keeps what is submitted.
	 */
	@Test
	public void tagsAreSplitCutToSixCharactersAndAtMostSix() {
		ProduceBookActivity produce = start(ProduceBookActivity.class, null);
		click(produce, R.id.iv_tags);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(R.id.ed_tags);
		// Plain commas, full-width commas and new lines all split the input into tags, and the
		// field is emptied. abcdefgh is cut to abcdef.
		input.setText("abcdefgh,b，c\nd");
		assertEquals("", input.getText().toString());
		// Six characters typed without a separator become a tag. e,f,g then adds only e, because
		// the list already holds five tags and six is the cap.
		input.setText("sixsix");
		input.setText("e,f,g");
		assertEquals(Arrays.asList("abcdef", "b", "c", "d", "sixsix", "e"), tags(dialog));
		// findViewById on the flow layout returns its first match, so this removes the first tag,
		// abcdef.
		dialog.findViewById(R.id.fl_tags).findViewById(R.id.iv_remove).performClick();
		dialog.findViewById(R.id.bt_tags_submit).performClick();
		assertFalse(dialog.isShowing());
		// The tag button's selected state marks that the book now has tags.
		assertTrue(produce.findViewById(R.id.iv_tags).isSelected());

		// Reopening the dialog shows what the book kept after submit: the five tags, without
		// abcdef.
		click(produce, R.id.iv_tags);
		assertEquals(Arrays.asList("b", "c", "d", "sixsix", "e"), tags(ShadowDialog.getLatestDialog()));
	}

	/**
	 * J17 with J19's rule: publishing a book from its chapter editor asks for the copyright, and
	 * publishes its chapters too, the earlier unpublished one first.
	 */
	@Test
	public void publishingABookAsksForTheCopyrightAndPublishesItsChapters() throws Exception {
		// bookOnServer and the two menuHistoryAdd calls set up a server book with two unpublished
		// chapters before the editor opens.
		String id = bookOnServer("Kept");
		api("Menu/menuHistoryAdd", "book_id", id, "menu_name", "One", "menu_content", "The first chapter.");
		api("Menu/menuHistoryAdd", "book_id", id, "menu_name", "Two", "menu_content", "The second chapter.");
		CreateChapterActivity editor = openFirstBook();
		// The test waits until chapter 1's text is in the local cache, so the publish has chapter
		// content to send.
		waitUntil("the chapters' text", () -> BookMenuCacheUtil.getInstance().queryContentById(id, "1") != null);
		click(editor, R.id.iv_menu);
		// The editor's menu is a PopupWindow rather than a dialog, so it is reached through the
		// application's shadow.
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.tv_edit_produce).performClick();

		ProduceBookActivity produce = next(ProduceBookActivity.class);
		click(produce, R.id.tv_publish);
		Dialog copyright = ShadowDialog.getLatestDialog();
		copyright.findViewById(R.id.iv_original_private).performClick();
		assertEquals(string(R.string.original_private_intro), text(copyright.getWindow().getDecorView(), R.id.tv_copyright_intro));
		copyright.findViewById(R.id.bt_submit).performClick();
		waitToast(string(R.string.publish_produce_success));
		assertTrue(produce.isFinishing());

		Book book = new Gson().fromJson(api("Book/detail", "book_id", id), Book.class);
		assertEquals(1, book.publishStatus);
		assertEquals(1, book.copyright);
		// Chapters are still being published after the toast, so the test polls the directory list
		// until both are there; the first one listed must be One.
		waitUntil("the chapters published", () -> published(id).size() == 2);
		assertEquals("The first chapter.", api("Menu/getContent", "book_id", id, "menu_id", "1"));
		assertEquals("One", published(id).get(0).menuName);
	}

	/**
	 * Returns the server's published chapters, or an empty list while the directory call fails or
	 * its assertion trips, so that waitUntil can keep polling.
	 */
	private List<BookMenu> published(String bookId) {
		try {
			BookMenu[] menus = new Gson().fromJson(api("Menu/getDirectoryList", "book_id", bookId), BookMenu[].class);
			return Arrays.asList(menus);
		} catch (AssertionError | Exception noneYet) {
			return new ArrayList<BookMenu>();
		}
	}

	/** Publishes with this name and intro; the toast it gives. */
	private static String publish(ProduceBookActivity produce, String name, String intro) {
		type(produce, R.id.ed_book_name, name);
		type(produce, R.id.ed_book_detail, intro);
		click(produce, R.id.tv_publish);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Reads each tag chip's tv_tag text, in the order the flow layout holds the chips.
	 */
	private static List<String> tags(Dialog dialog) {
		ViewGroup flow = dialog.findViewById(R.id.fl_tags);
		List<String> tags = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			tags.add(text(flow.getChildAt(i), R.id.tv_tag));
		}
		return tags;
	}

	/**
	 * A new char array is all '\0', so replacing that char gives count copies of c; count 3 with
	 * 'a' gives aaa.
	 */
	private static String repeat(char c, int count) {
		return new String(new char[count]).replace('\0', c);
	}
}
