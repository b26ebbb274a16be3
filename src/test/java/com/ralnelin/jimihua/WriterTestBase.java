/*
 * Builds on AppTestBase with a writer signed in before each test on a 360 × 720 dp screen. api()
 * and bookOnServer() act as the same writer from another device. produceTab(), openFirstBook() and
 * next() drive this device's screens, each starting the next activity from the intent the last one
 * started. restart() and setOnline() change the cache and network state the app sees between those
 * steps.
 */
package com.ralnelin.jimihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralnelin.jimihua.activity.CreateChapterActivity;
import com.ralnelin.jimihua.activity.IndexActivity;
import com.ralnelin.jimihua.adapter.IndexBookListAdapter;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A signed-in writer on a phone-sized screen, and the steps the writing screens share. */
@Config(qualifiers = "w360dp-h720dp")
public abstract class WriterTestBase extends AppTestBase {

	protected static final String INTRO = "An intro of more than ten characters.";

	protected User writer;
	/**
	 * The active network saved on going offline; setOnline(true) puts back what the last
	 * setOnline(false) saved, so it expects that call first.
	 */
	private NetworkInfo network;

	@Before
	public void signInWriter() throws Exception {
		// A device has an id of its own; the server tells the writer's devices apart by it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
		writer = signIn("13800000001", "secret1", "Writer");
	}

	/** The book caches keep the user they were made for; a new process starts without them. */
	protected static void restart() {
		// Destroying both caches makes the next screen rebuild them, as a fresh process would.
		BookCacheUtil.destroy();
		BookMenuCacheUtil.destroy();
	}

	/** A call to the backend made by the writer on another device; the reply's content. */
	protected String api(String path, Object... nameValues) throws Exception {
		Map<String, Object> params = ApiUtil.addRequiredParamByPost();
		params.put("encryptId", writer.encryptId);
		// A mid other than this device's ANDROID_ID makes the server see the call as coming from
		// elsewhere.
		params.put("mid", "another-device");
		// The varargs are name-value pairs: an odd count throws ArrayIndexOutOfBoundsException,
		// and a name that is not a String throws ClassCastException.
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put((String) nameValues[i], nameValues[i + 1]);
		}
		Result result = ApiClient._post(path, params, null, true);
		// A failed call fails the test with the path and the server's message.
		assertTrue(path + ": " + result.errorMsg, result.success);
		return result.content;
	}

	/** A draft book the writer started on another device; its id. */
	protected String bookOnServer(String name) throws Exception {
		String json = api("Book/bookHistoryAdd", "book_name", name, "book_detail", INTRO, "tags", "", "copyright", 0);
		return new Gson().fromJson(json, Book.class).bookId;
	}

	/** The Produce tab of a new home screen, once its sync with the server is over. */
	protected static ListView produceTab() {
		IndexActivity index = start(IndexActivity.class, null);
		ListView books = index.findViewById(R.id.lv_books);
		// Done when the adapter stops loading and every book has a drawn row, so a caller can take
		// any child by its position.
		waitUntil("the sync", () -> !((IndexBookListAdapter) books.getAdapter()).isLoading()
				&& books.getChildCount() == books.getAdapter().getCount());
		return books;
	}

	/** Taps the first book of the Produce tab: its chapter editor. */
	protected static CreateChapterActivity openFirstBook() {
		ListView books = produceTab();
		books.performItemClick(books.getChildAt(0), 0, 0);
		return next(CreateChapterActivity.class);
	}

	/** The screen the app starts next, built from the intent it started. */
	protected static <A extends Activity> A next(Class<A> type) {
		// A one-slot array lets the lambda keep the intent it polled.
		Intent[] started = new Intent[1];
		waitUntil(type.getSimpleName() + " started", () -> (started[0] = nextStarted()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return start(type, started[0]);
	}

	/** Takes the device off the network, or back on. */
	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
	}
}
