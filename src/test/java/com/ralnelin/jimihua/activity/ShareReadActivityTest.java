/*
 * Tests of the deep link into ShareReadActivity. A book published through the API gives a share
 * page whose jimihua: link must resolve to ShareReadActivity; that activity finishes and starts
 * BookDetailActivity, which shows the book's name. A link with another shareType gets the
 * Unrecognized toast, and nothing is started.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareReadActivityTest extends AppTestBase {

	/** J52: the "open in the app" link of a shared book's page opens the book's detail. */
	@Test
	public void sharedBookLinkOpensTheBook() throws Exception {
		User writer = register("13800000021", "secret1", "Writer");
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("encryptId", writer.encryptId);
		params.put("book_name", "Sea");
		params.put("book_detail", "Waves");
		params.put("tags", "sea");
		params.put("copyright", 0);
		Book book = new Gson().fromJson(ApiClient.http_get("Book/bookPublish", params, false, true).content, Book.class);
		signIn("13800000022", "secret2", "Reader");

		// The share page is fetched with the required parameters, and the first jimihua: href in
		// it is taken.
		String page = ApiClient.http_getString(book.shareUrl, ApiUtil.addRequiredParam(), false, true);
		Matcher link = Pattern.compile("href=\"(jimihua:[^\"]+)\"").matcher(page);
		assertTrue(link.find());
		// The href is HTML-escaped, so &amp; is turned back into & before parsing. BROWSABLE is
		// added as a browser would add it, and the package manager must pick ShareReadActivity.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1).replace("&amp;", "&")));
		view.addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(ShareReadActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, 0).activityInfo.name);

		ShareReadActivity share = start(ShareReadActivity.class, view);
		assertTrue(share.isFinishing());
		BookDetailActivity detail = start(BookDetailActivity.class, nextStarted());
		waitUntil("the book's name", () -> "Sea".equals(text(detail.getWindow().getDecorView(), R.id.tv_novelName)));
	}

	/** A link of another type only tells it is not recognized. */
	@Test
	public void otherTypeIsUnrecognized() {
		// With shareType 2, the screen only shows a toast and finishes; nextStarted stays null.
		Uri idea = Uri.parse("jimihua://share?shareId=I1&shareType=2");
		ShareReadActivity share = start(ShareReadActivity.class, new Intent(Intent.ACTION_VIEW, idea));
		waitToast(string(R.string.Unrecognized));
		assertTrue(share.isFinishing());
		assertNull(nextStarted());
	}
}
