/*
 * Checks the chapter list of a writer's book against the test server. One chapter is added before
 * the produce tab loads and a second only after it. So when the list opens it has to join both
 * sources, newest first, and opening the later chapter has to fetch its text into the chapter
 * editor. Both the rows and the text arrive asynchronously, hence the polling waits.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.WriterTestBase;

import org.junit.Test;

public class MenuListActivityTest extends WriterTestBase {

	/**
	 * J21: the chapter list joins the chapters on the device with those on the server; a chapter
	 * whose text is not on the device opens with its text fetched.
	 */
	@Test
	public void theListJoinsLocalAndServerChaptersAndOpensOne() throws Exception {
		String id = bookOnServer("Kept");
		api("Menu/menuHistoryAdd", "book_id", id, "menu_name", "One", "menu_content", "The first chapter.");
		ListView books = produceTab();
		api("Menu/menuHistoryAdd", "book_id", id, "menu_name", "Two", "menu_content", "The second chapter.");
		books.getChildAt(0).findViewById(R.id.iv_chapter_count).performClick();

		MenuListActivity list = next(MenuListActivity.class);
		ListView rows = list.findViewById(R.id.lv_content);
		waitUntil("both chapters", () -> rows.getChildCount() == 2);
		// Newest first: Two, added last, heads the list.
		assertEquals("Two", text(rows.getChildAt(0), R.id.tv_novelName));
		assertEquals("One", text(rows.getChildAt(1), R.id.tv_novelName));
		rows.performItemClick(rows.getChildAt(0), 0, 0);

		CreateChapterActivity editor = next(CreateChapterActivity.class);
		EditText content = editor.findViewById(R.id.ed_chapter_content);
		waitUntil("the chapter's text", () -> content.getText().toString().equals("The second chapter."));
		assertEquals("Two", text(editor.getWindow().getDecorView(), R.id.ed_chapter_title));
	}
}
