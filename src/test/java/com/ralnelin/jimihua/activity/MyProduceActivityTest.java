/*
 * Tests the user's own works screen, with its book and idea tabs, against the test server as a
 * signed-in writer. Works are made straight on the backend through ApiUtil with the parameters the
 * editors send. Then MyProduceActivity is started and its lists are polled until laid out. Helpers
 * find rows by building adapter views, drive the long-press action sheet and the confirm dialog
 * found in the latest dialog's view tree, and check which screen was started next. Further tests
 * cover how the server's list merges into the local caches, the order of MyProduceIdeaUtil's
 * messages, and the QR export through the camera.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.db.dao.IdeaCacheUtil;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.logic.MyProduceIdeaUtil;
import com.ralnelin.jimihua.widget.zxing.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class MyProduceActivityTest extends AppTestBase {

	@Before
	public void logIn() throws Exception {
		// Every test runs as this writer, since works are made and listed under its encryptId.
		signIn("13800000006", "secret6", "writer");
	}

	/** J27: my books, published and draft, listed from the server; a row opens detail or editor. */
	@Test
	public void myBooksListAndOpen() throws Exception {
		Book published = book("Book/bookPublish", "Rivers", 0);
		Map<String, Object> param = ApiUtil.addRequiredParamByPost();
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("book_id", published.bookId);
		param.put("menu_name", "One");
		param.put("menu_content", "The first chapter");
		// One published chapter, so the row's chapter count reads 1.
		ApiUtil.getResultByPost("Menu/menuPublish", param);
		book("Book/bookHistoryAdd", "Draft", -1);
		IndexActivity index = start(IndexActivity.class, null);
		click(index, R.id.iv_my_produce);
		MyProduceActivity my = start(MyProduceActivity.class, nextStarted());
		ListView books = list(my, 0);
		// rows returns -1 until the list has laid out every adapter row, so this waits for layout
		// as well as data.
		waitUntil("two books", () -> rows(books) == 2);

		// Row order is not fixed, so rows are found by name.
		int at = row(books, "Rivers");
		View row = books.getChildAt(at);
		assertEquals(View.GONE, row.findViewById(R.id.tv_draft).getVisibility());
		assertEquals(string(R.string.chapter_list_count, 1), text(row, R.id.tv_menu_list));
		assertEquals(string(R.string.add_chapter), text(row, R.id.tv_create_chapter));
		int draft = row(books, "Draft");
		assertEquals(View.VISIBLE, books.getChildAt(draft).findViewById(R.id.tv_draft).getVisibility());

		// A published book opens its detail with the book as extra; a draft opens the book editor.
		books.performItemClick(row, at, at);
		assertEquals(published.bookId, ((Book) opened(BookDetailActivity.class).getSerializableExtra("book")).bookId);
		books.performItemClick(books.getChildAt(draft), draft, draft);
		opened(ProduceBookActivity.class);
		// The row view from above is reused; its two chapter buttons open the chapter editor and
		// the chapter list.
		row.findViewById(R.id.tv_create_chapter).performClick();
		opened(CreateChapterActivity.class);

		row.findViewById(R.id.tv_menu_list).performClick();
		opened(MenuListActivity.class);

		// A book's sheet has four entries, while an idea's below lacks export.
		row.performLongClick();
		assertSheet(string(R.string.pop_edit_content), string(R.string.pop_del_content),
				string(R.string.pop_export_data), string(R.string.pop_change_private));
	}

	/** J28: my ideas, published and draft, HTML stripped; a row opens detail or editor. */
	@Test
	public void myIdeasListAndOpen() throws Exception {
		// The bold tags must be stripped, so the row reads 'Morning light'.
		Idea published = idea("Idea/ideaPublish", "<b>Morning</b> light", 0);
		idea("Idea/ideaHistoryAdd", "Evening", -1);
		MyProduceActivity my = start(MyProduceActivity.class, null);
		click(my, R.id.tv_data);
		ListView ideas = list(my, 1);
		waitUntil("two ideas", () -> rows(ideas) == 2);

		int at = row(ideas, "Morning light");
		assertEquals("Morning light", text(ideas.getChildAt(at), R.id.tv_content));
		int draft = row(ideas, "Evening");
		// A draft idea's text is prefixed with the draft label.
		assertEquals(string(R.string.draft) + "Evening", text(ideas.getChildAt(draft), R.id.tv_content));

		ideas.performItemClick(ideas.getChildAt(at), at, at);
		assertEquals(published.ideaId, ((Idea) opened(IdeaDetailActivity.class).getSerializableExtra("idea")).ideaId);
		ideas.performItemClick(ideas.getChildAt(draft), draft, draft);
		opened(ProduceIdeaActivity.class);

		ideas.getChildAt(at).performLongClick();
		assertSheet(string(R.string.pop_edit_content), string(R.string.pop_del_content),
				string(R.string.pop_change_private));
	}

	/** J29: a public book turns private, a private idea public; the sheets then offer the way back. */
	@Test
	public void switchBookAndIdeaBetweenPublicAndPrivate() throws Exception {
		Book book = book("Book/bookPublish", "Rivers", 0);
		idea("Idea/ideaPublish", "Morning light", 1);
		MyProduceActivity my = start(MyProduceActivity.class, null);
		ListView books = list(my, 0);
		waitUntil("the book", () -> rows(books) == 1);
		books.getChildAt(0).performLongClick();
		pick(string(R.string.pop_change_private));
		waitToast("版权已修改");
		assertEquals(1, BookCacheUtil.getInstance().queryById(book.bookId).copyright);
		books.getChildAt(0).performLongClick();
		assertEquals(string(R.string.pop_change_public), sheet().getAdapter().getItem(3));

		click(my, R.id.tv_data);
		ListView ideas = list(my, 1);
		waitUntil("the idea", () -> rows(ideas) == 1);
		ideas.getChildAt(0).performLongClick();
		pick(string(R.string.pop_change_public));
		waitUntil("public idea", () -> IdeaCacheUtil.getInstance().queryAll().get(0).copyright == 0);
		ideas.getChildAt(0).performLongClick();
		assertEquals(string(R.string.pop_change_private), sheet().getAdapter().getItem(2));
	}

	/** J30: a book and the only idea deleted after the confirm: gone from the lists and the cache. */
	@Test
	public void deleteBookAndIdeaAfterConfirm() throws Exception {
		book("Book/bookPublish", "Rivers", 0);
		// Two books, so deleting Old must leave Rivers listed, showing the list updates rather
		// than empties.
		Book old = book("Book/bookPublish", "Old", 0);
		idea("Idea/ideaPublish", "Morning light", 0);
		MyProduceActivity my = start(MyProduceActivity.class, null);
		ListView books = list(my, 0);
		waitUntil("two books", () -> rows(books) == 2);
		books.getChildAt(row(books, "Old")).performLongClick();
		pick(string(R.string.pop_del_content));
		confirm();
		waitToast("删除成功");
		waitUntil("one book", () -> rows(books) == 1);
		row(books, "Rivers");
		// The deleted book is gone from the cache as well as the list.
		assertNull(BookCacheUtil.getInstance().queryById(old.bookId));

		click(my, R.id.tv_data);
		ListView ideas = list(my, 1);
		waitUntil("the idea", () -> rows(ideas) == 1);
		ideas.getChildAt(0).performLongClick();
		pick(string(R.string.pop_del_content));
		confirm();
		waitUntil("no idea", () -> rows(ideas) == 0);
		assertTrue(IdeaCacheUtil.getInstance().queryAll().isEmpty());
	}

	/** J31: export data scans a QR code with the camera; its text goes to the server as rand. */
	@Test
	public void exportBookByScanningQrCode() throws Exception {
		book("Book/bookPublish", "Rivers", 0);
		MyProduceActivity my = start(MyProduceActivity.class, null);
		ListView books = list(my, 0);
		waitUntil("the book", () -> rows(books) == 1);
		books.getChildAt(0).performLongClick();
		pick(string(R.string.pop_export_data));
		Intent scan = opened(CaptureActivity.class);

		// Camera permission is granted before the capture screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = start(CaptureActivity.class, scan);
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		// The fake surface does not call back on its own, so surfaceCreated is fired by hand
		// before the camera field is read.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		// The capture screen's private camera field is read so a preview frame can be fed to it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// A 640x480 frame holding a QR code of 'r4nd'; once it is decoded the screen finishes with
		// RESULT_OK.
		shadowOf(camera).invokePreviewCallback(qrFrame("r4nd", 640, 480));
		waitUntil("the code read", capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// The scan result is handed back to MyProduceActivity, which sends the text to the server
		// as rand.
		shadowOf(my).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		waitToast("导出成功");
		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("rand", "r4nd");
		// Fetching QrExport/getData with the same rand must return the exported book.
		assertTrue(ApiClient.http_get("QrExport/getData", param, false, true).content.contains("Rivers"));
	}

	/** A camera preview frame (NV21, 640x480 here) showing a QR code. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The matrix is width by height, with ZXing scaling and padding the code to fill it.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 holds a full-size luma plane and then an interleaved chroma plane of half that
		// size: 640*480*3/2 = 460800 bytes, the first 307200 of them luma.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is neutral chroma, so the image stays grey; the luma part is overwritten below.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
		return frame;
	}

	/**
	 * The server's list merged into the book cache: deleted there, gone; newer there, replaced;
	 * older there, kept; new, added (the ideas likewise). The clock reads 12:30, as a 12-hour
	 * pattern would misread.
	 */
	@Test
	public void myWorksMergeIntoTheCache() throws Exception {
		// The default zone is saved and restored in finally so other tests keep their clock.
		TimeZone zone = TimeZone.getDefault();
		// Milliseconds since midnight UTC.
		long now = System.currentTimeMillis() % 86400000L;
		// The offset that makes local time 12:30 (45000000 ms). Adding 1.5 days keeps the sum
		// positive, and the modulo minus 12 hours puts the offset in [-12 h, +12 h). With now = 0:
		// (45000000 + 129600000) % 86400000 = 1800000, so the offset is -41400000, or -11.5 h, and
		// 0:00 UTC minus 11.5 h is 12:30.
		long offset = (45000000L - now + 86400000L * 3 / 2) % 86400000L - 43200000L;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "noon"));
		try {
			// Cache edit times are written on today's date in this zone.
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			Book gone = book("Book/bookPublish", "Gone", 0);
			// Cached at 11:00 and then deleted on the server, so the merge must drop it.
			cache(gone, "Gone", today + " 11:00:00");
			Map<String, Object> param = ApiUtil.addRequiredParamByPost();
			param.put("encryptId", UserDbUtil.getEcryptUid());
			param.put("book_id", gone.bookId);
			assertTrue(ApiUtil.getResultByPost("Book/bookDelete", param).success);
			// Cached at 11:00 as Before; the server's copy is newer, so the merge must replace it
			// with Changed.
			cache(book("Book/bookPublish", "Changed", 0), "Before", today + " 11:00:00");
			// Cached at 23:00, later than the server's copy, so the cached name Kept here must
			// stay.
			cache(book("Book/bookPublish", "Kept", 0), "Kept here", today + " 23:00:00");
			// Exists only on the server, so the merge must add it.
			book("Book/bookPublish", "New", 0);
			Idea idea = idea("Idea/ideaPublish", "Changed idea", 0);
			idea.ideaContent = "Before";
			idea.editTime = today + " 11:00:00";
			IdeaCacheUtil.getInstance().saveOrUpdate(idea);

			MyProduceActivity my = start(MyProduceActivity.class, null);
			ListView books = list(my, 0);
			// The shown names are checked first and then the cache itself, so both must hold
			// exactly the merged set.
			waitUntil("merged", () -> shown(books).equals("Changed,Kept here,New"));
			assertEquals("Changed,Kept here,New", names(BookCacheUtil.getInstance().queryAll()));
			click(my, R.id.tv_data);
			ListView ideas = list(my, 1);
			// The idea's older cached text must give way to the server's.
			waitUntil("idea merged", () -> rows(ideas) == 1 && row(ideas, "Changed idea") == 0);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** J28: the cached ideas come first under the local code, the merged list after under its own. */
	@Test
	public void myIdeasFromTheCacheComeUnderTheLocalCode() throws Exception {
		// An idea already in the cache makes the utility report a local list first.
		IdeaCacheUtil.getInstance().saveOrUpdate(idea("Idea/ideaPublish", "Cached", 0));
		List<Integer> got = new ArrayList<Integer>();
		// The handler records each message's what code in the order it arrives on the main looper.
		new MyProduceIdeaUtil(new Handler(Looper.getMainLooper(), m -> got.add(m.what)), 1, 10).execute();
		waitUntil("the merged list", () -> got.contains(MyProduceIdeaUtil.GET_MY_PRODUCE_IDEA));
		// Exactly two messages: the local one, then the merged one.
		assertEquals(Arrays.asList(MyProduceIdeaUtil.GET_MY_PRODUCE_IDEA_LOCAL, MyProduceIdeaUtil.GET_MY_PRODUCE_IDEA), got);
	}

	private static void cache(Book book, String name, String editTime) {
		// Name and edit time are overwritten so the cached copy differs from the server's, and the
		// merge shows which side won.
		book.bookName = name;
		book.editTime = editTime;
		BookCacheUtil.getInstance().saveOrUpdate(book);
	}

	private static String names(List<Book> books) {
		List<String> names = new ArrayList<String>();
		for (Book book : books)
			names.add(book.bookName);
		// Sorted, so the comparison ignores cache order.
		Collections.sort(names);
		return String.join(",", names);
	}

	/** Taps the confirm (left) button of the open dialog. */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The first Button found depth-first in the dialog's view tree is taken as the confirm
		// button.
		find(dialog.getWindow().getDecorView(), Button.class).performClick();
		idle();
	}

	/** A work made on the backend with the parameters the app's editors send. */
	private static Book book(String path, String name, int copyright) {
		Map<String, Object> param = ApiUtil.addRequiredParamByPost();
		param.put("book_name", name);
		param.put("book_detail", name + " is a book of ten words or more");
		param.put("tags", "");
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("copyright", copyright);
		param.put("isPublish", 0);
		// The server's answer is parsed into a Book, whose bookId the tests use.
		return ApiUtil.getResultModelByPost(path, param, Book.class);
	}

	private static Idea idea(String path, String content, int copyright) {
		Map<String, Object> param = ApiUtil.addRequiredParamByPost();
		param.put("idea_content", content);
		param.put("tags", "");
		param.put("encryptId", UserDbUtil.getEcryptUid());
		param.put("copyright", copyright);
		param.put("isPublish", 0);
		return ApiUtil.getResultModelByPost(path, param, Idea.class);
	}

	/** The list of tab 0 (books) or 1 (ideas). */
	private static ListView list(MyProduceActivity my, int tab) {
		// The pager's adapter is asked for the tab's fragment, whose view must already exist or
		// getView() is null here.
		android.support.v4.view.ViewPager pager = my.findViewById(R.id.vp_content);
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView()
				.findViewById(R.id.lv_content);
	}

	/** The intent of the screen the app opened last, which must be of this type. */
	private static Intent opened(Class<?> type) {
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The rows listed, once laid out; -1 before. */
	private static int rows(ListView list) {
		// No adapter counts as zero rows.
		int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		// Equal counts mean every row is laid out; an empty adapter with no children gives 0.
		return count == list.getChildCount() ? count : -1;
	}

	/** The names of the books listed, sorted. */
	private static String shown(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_novelName));
		Collections.sort(names);
		return String.join(",", names);
	}

	/** The position of the row whose name (or text) is this. */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView tv = row.findViewById(R.id.tv_novelName);
			// Book rows carry tv_novelName and idea rows only tv_content. A contains match lets
			// 'Evening' find the draft row with its label prefix.
			if ((tv != null ? tv : (TextView) row.findViewById(R.id.tv_content)).getText().toString().contains(name))
				return i;
		}
		// A missing row fails the test at once.
		throw new AssertionError("no row " + name);
	}

	private static ListView sheet() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The sheet is the first ListView in the showing dialog's view tree.
		return find(dialog.getWindow().getDecorView(), ListView.class);
	}

	private static void assertSheet(String... items) {
		ListView sheet = sheet();
		// Both the count and the order of entries must match.
		assertEquals(items.length, sheet.getAdapter().getCount());
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], sheet.getAdapter().getItem(i));
	}

	/** Taps the item of the open action sheet that shows this text. */
	private static void pick(String item) {
		ListView sheet = sheet();
		for (int i = 0; i < sheet.getAdapter().getCount(); i++)
			if (item.equals(sheet.getAdapter().getItem(i)))
				sheet.performItemClick(sheet.getAdapter().getView(i, null, sheet), i, i);
		idle();
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V find(View root, Class<V> type) {
		// Depth-first, parent before children; the first match wins, and null comes back when the
		// tree has none.
		if (type.isInstance(root))
			return (V) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
