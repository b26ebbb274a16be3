/*
 * Base for the app's Robolectric tests. startBackend must run before any screen starts, since
 * URL_DOMAIN is read when the app makes calls. The main looper is paused, so helpers move it on
 * explicitly: waitUntil pairs fake-clock steps with real sleeps, start, click and drag idle for
 * set spans, and idle runs only what is due. Other helpers read toasts and started intents and
 * pass activity results back. register, signIn, publishBook and publishIdea build server state
 * through the app's own ApiClient and ApiUtil, as a second client would.
 */
package com.ralnelin.jimihua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnelin.backend.BackendServer;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUrl;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.been.QuoteInfo;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.common.SharePreferenceUtils;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.db.dao.BookMenuCacheUtil;
import com.ralnelin.jimihua.db.dao.IdeaCacheUtil;
import com.ralnelin.jimihua.db.dao.UserDbUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh backend stand-in per test, the way the start
 * command does: the server's address is the app's URL_DOMAIN before any screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		// Frames come as the clock moves on, so endless animations (the Sign tab's) don't spin.
		ShadowChoreographer.setPaused(true);
		// Each test is a fresh start of the app: the per-user file caches take their paths anew.
		IdeaCacheUtil.destroy();
		BookCacheUtil.destroy();
		BookMenuCacheUtil.destroy();
		// Registered under MediaStore.AUTHORITY, so the app's media content Uris resolve to
		// MediaStoreStandIn.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		server = new BackendServer();
		server.start(0);
		// Set after start, so it holds the address the running server reports.
		ApiUrl.URL_DOMAIN = server.getBaseUrl();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/**
	 * The phone's media store, which Robolectric lacks. Under target SDK 22 Android scans the file
	 * Uri handed to the camera before the camera starts; the scanned Uri here is the file's own. A
	 * picked image, id 7, is handed back as its file in the _data column; no other id is held.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/** The file of the image a test picks from the gallery. */
		public static String picked;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is taken as a file path, and the reply carries that file's Uri under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Uses the caller's projection but fills one value per row, so a match only fits a
			// one-column projection such as _data. Querying id 7 with {"_data"} gives one row
			// holding picked; any other id gives an empty cursor.
			MatrixCursor cursor = new MatrixCursor(projection);
			if ("7".equals(uri.getLastPathSegment()))
				cursor.addRow(new Object[] { picked });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports the same type, whatever it names.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are accepted but change nothing: insert gives null, delete and update report
			// 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Runs the main looper, its clock moving on as the real one does, until the condition holds;
	 * background tasks run on real threads.
	 */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// A 20-second wall-clock limit, not a looper-clock one.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Each pass moves the paused looper 10 ms on, running posted and delayed tasks, then
			// checks the condition. The real sleep below gives background threads time to post
			// their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws an AssertionError, so the test stops here.
		fail("timed out waiting for " + what);
	}

	protected static void idle() {
		// Runs only tasks already due; the clock does not move, so delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <A extends Activity> A start(Class<A> type, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible. The 50
		// ms idle then lets work it posted at start-up run.
		ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return controller.get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs handlers the click posted, but not delayed ones.
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags a finger down (dy > 0) or up over the view, in steps, lifts it and lets the view settle for half a second. */
	protected static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the top edge for a downward drag, the bottom edge for an upward one.
		// For dy = 300 the finger goes down at y = 10, moves to 40, 70 … 310, and lifts at 310
		// after 400 ms.
		float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart give the gesture a steady speed for fling detection.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Waits for a toast with exactly this text. */
	protected static void waitToast(String expected) {
		// Only the latest toast is compared, so a matching toast followed by another one is
		// missed.
		waitUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String string(int resId, Object... args) {
		return RuntimeEnvironment.getApplication().getString(resId, args);
	}

	/** The activity the app started last, or null. */
	protected static Intent nextStarted() {
		// getNextStartedActivity removes the intent it returns, so each started activity is seen
		// once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the app starts an activity and returns its intent. */
	protected static Intent waitStarted(String what) {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] started = new Intent[1];
		waitUntil(what, () -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	/** Hands the finished activity's result to its caller for the request it was started with. */
	protected static void handBack(Activity caller, Intent request, Activity finished) {
		// receiveResult finds the request code the caller used for this intent and calls its
		// onActivityResult.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** A user registered on the backend with the code its SMS would carry. */
	protected User register(String phone, String password, String nickName) throws Exception {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("mobile", phone);
		params.put("type", 1);
		// The code is sent first so the server holds one for this phone; lastCode then reads it
		// back for the register request.
		ApiClient.http_get("User/sendCode", params, false, true);
		params = ApiUtil.addRequiredParam();
		params.put("user_name", phone);
		// Encoded as the app's register screen sends it.
		params.put("pass_word", URLEncoder.encode(password, "utf-8"));
		params.put("code", server.lastCode(phone));
		params.put("nick_name", nickName);
		Result result = ApiClient.http_get("User/register", params, false, true);
		// The reply's content is parsed into the returned User, including the encryptId that later
		// calls identify the user by.
		return new com.google.gson.Gson().fromJson(result.content, User.class);
	}

	/** Registers a user and stores it in the app, as a finished log-in does. */
	protected User signIn(String phone, String password, String nickName) throws Exception {
		User user = register(phone, password, nickName);
		// The stored encryptId and the saved user are the two records the app reads to treat the
		// user as logged in.
		SharePreferenceUtils.putString(ReaderApplication.getInstance(), "USER_CONFIG", "encryptId", user.encryptId);
		UserDbUtil.saveOrUpdateUser(ReaderApplication.getInstance(), user);
		return user;
	}

	/** A book the writer publishes (copyright 0), then its chapters, as the writing screens send them; its id. */
	protected String publishBook(User writer, String name, String detail, String tags, List<QuoteInfo> quotes,
			String... chapters) {
		Map<String, Object> params = ApiUtil.addRequiredParamByPost();
		params.put("book_name", name);
		params.put("book_detail", detail);
		params.put("tags", tags);
		params.put("encryptId", writer.encryptId);
		params.put("copyright", 0);
		// The quote list goes to the server as one JSON array string.
		params.put("quote_ids", new com.google.gson.Gson().toJson(quotes));
		String bookId = ApiUtil.getResultModelByPost("Book/bookPublish", params, Book.class).bookId;
		for (int k = 0; k < chapters.length; k++) {
			params = ApiUtil.addRequiredParamByPost();
			// Chapters are named from 1 and sent in order, one request each: three chapters give
			// "Chapter 1" to "Chapter 3".
			params.put("menu_name", "Chapter " + (k + 1));
			params.put("menu_content", chapters[k]);
			params.put("encryptId", writer.encryptId);
			params.put("book_id", bookId);
			ApiUtil.getResultModelByPost("Menu/menuPublish", params, BookMenu.class);
		}
		return bookId;
	}

	/** An idea the writer publishes (copyright 0), as the idea editor sends it; its id. */
	protected String publishIdea(User writer, String html, String tags, List<QuoteInfo> quotes) {
		Map<String, Object> params = ApiUtil.addRequiredParamByPost();
		params.put("idea_content", html);
		params.put("tags", tags);
		params.put("encryptId", writer.encryptId);
		params.put("copyright", 0);
		params.put("quote_ids", new com.google.gson.Gson().toJson(quotes));
		return ApiUtil.getResultModelByPost("Idea/ideaPublish", params, Idea.class).ideaId;
	}
}
