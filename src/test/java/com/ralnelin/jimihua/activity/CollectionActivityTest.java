/*
 * Checks the collection screen, whose pager holds a books tab and a materials tab, against
 * collections made straight through the API before the screen opens. tab finds a page's list by
 * pager index, and footer reads that list's load-more text. The first test pages through eleven
 * books and opens one collected idea excerpt. The second follows a collected book to its writer,
 * then to its detail page and back.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.been.User;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

public class CollectionActivityTest extends AppTestBase {

	/** The list of the collection tab at this page. */
	private static ListView tab(CollectionActivity collection, int page) {
		// The pager's child at the page index is taken as that tab, so page 0 is the books and
		// page 1 the materials.
		return ((ViewGroup) collection.findViewById(R.id.vp_content)).getChildAt(page).findViewById(R.id.lv_content);
	}

	private static String footer(ListView list) {
		return ((TextView) list.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	/** J47: collected books come ten a page, more at the end; materials show their source; rows open the works. */
	@Test
	public void browseCollectedBooksAndMaterials() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		User reader = signIn("13800000002", "secret2", "Reader");
		// Eleven books are one more than a page of ten, so a second page must load with exactly
		// one.
		String[] books = new String[11];
		for (int k = 0; k < books.length; k++) {
			books[k] = publishBook(writer, "Book " + k, "", "", Collections.emptyList(), "one");
			Map<String, Object> params = ApiUtil.addRequiredParam();
			params.put("encryptId", reader.encryptId);
			params.put("book_id", books[k]);
			ApiClient.http_get("Collect/bookCollectAdd", params, false, true);
		}
		String ideaId = publishIdea(writer, "<p>Daybreak, light</p>", "", Collections.emptyList());
		Map<String, Object> params = ApiUtil.addRequiredParamByPost();
		params.put("encryptId", reader.encryptId);
		params.put("data_id", ideaId);
		params.put("data_type", "2");
		params.put("content_location", "10,15");
		params.put("content", "light");
		// The idea is collected as data type 2 with the excerpt "light" and its location, so the
		// materials row shows that excerpt rather than the whole text.
		ApiClient._post("Collect/dataCollectAdd", params, null, false, true);

		CollectionActivity collection = start(CollectionActivity.class, new Intent());
		waitUntil("the first page", () -> tab(collection, 0) != null && tab(collection, 0).getAdapter() != null);
		ListView novels = tab(collection, 0);
		waitUntil("laid out", () -> novels.getChildCount() > 0);
		// The adapter counts the footer row too: ten books plus the footer make 11 here, and
		// eleven books plus it make 12 below.
		assertEquals(11, novels.getAdapter().getCount());
		// Book 10, published and collected last, comes first.
		assertEquals("Book 10", ((BookCollect) novels.getAdapter().getItem(0)).bookName);
		// At most twenty upward drags, stopping once the footer reads load_full, keep the loop
		// bounded.
		for (int i = 0; i < 20 && !string(R.string.load_full).equals(footer(novels)); i++) {
			drag(novels, -300);
		}
		waitUntil("the second page", () -> novels.getAdapter().getCount() == 12);
		novels.performItemClick(null, 0, 0);
		assertEquals(books[10], nextStarted().getStringExtra("bookId"));

		click(collection, R.id.tv_data);
		ListView materials = tab(collection, 1);
		waitUntil("the materials", () -> materials.getAdapter() != null && materials.getChildCount() > 0);
		View row = materials.getChildAt(0);
		assertEquals("Writer", text(row, R.id.tv_nickname));
		assertEquals(string(R.string.data_idea, "Daybreak"), text(row, R.id.tv_dataName));
		assertEquals("light", text(row, R.id.tv_content));
		materials.performItemClick(row, 0, 0);
		assertEquals(ideaId, nextStarted().getStringExtra("ideaId"));
	}

	/** J47 with J40, J46: a collected book's avatar opens its writer; a book uncollected on its page leaves the list on return. */
	@Test
	public void aCollectedBookOpensItsWriterAndLeavesOnceUncollected() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		User reader = signIn("13800000002", "secret2", "Reader");
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("encryptId", reader.encryptId);
		params.put("book_id", publishBook(writer, "Snow", "", "", Collections.emptyList(), "one"));
		ApiClient.http_get("Collect/bookCollectAdd", params, false, true);

		CollectionActivity collection = start(CollectionActivity.class, new Intent());
		// More than one child means at least one book row besides the footer.
		waitUntil("the books", () -> tab(collection, 0) != null && tab(collection, 0).getChildCount() > 1);
		ListView novels = tab(collection, 0);
		novels.getChildAt(0).findViewById(R.id.iv_user).performClick();
		Intent profile = nextStarted();
		assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(writer.encryptId, profile.getStringExtra("encryptId"));

		novels.performItemClick(null, 0, 0);
		Intent request = nextStarted();
		BookDetailActivity detail = start(BookDetailActivity.class, request);
		// The detail's collection button starts selected because the book is collected, so tapping
		// it uncollects.
		waitUntil("the detail", () -> detail.findViewById(R.id.ll_collection).isSelected());
		click(detail, R.id.ll_collection);
		waitToast(string(R.string.del_collect_book_success));
		click(detail, R.id.tv_back);
		// handBack returns the detail's outcome to the collection screen for the original request;
		// after that the only rows left are footers.
		handBack(collection, request, detail);
		assertEquals(0, novels.getAdapter().getCount() - novels.getFooterViewsCount());
	}
}
