/*
 * Exercises screens and widgets that the app's own navigation does not reach: the hot and find
 * tabs hosted in a bare activity, the follow list, the error prompt, the sign-in card, the
 * text-size dialog, the refresh list and the text selection view. Backend data is made first
 * through ApiClient calls that register writers and publish books and ideas, and the screens then
 * load it. Fragment tests go through host(), which attaches a fragment and runs its pending work.
 * Selection tests go through selectable() and select(), which place a selection by reflection,
 * then drive touches with tap() and touch() and redraw with draw() so the view places its handles
 * and tip.
 */
package com.ralnelin.jimihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralnelin.jimihua.activity.AttentionListActivity;
import com.ralnelin.jimihua.activity.BookDetailActivity;
import com.ralnelin.jimihua.activity.ErrorPromptActibity;
import com.ralnelin.jimihua.activity.IdeaDetailActivity;
import com.ralnelin.jimihua.activity.UserDetailActivity;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.SignMsg;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.dialog.DialogSignSuccess;
import com.ralnelin.jimihua.fragment.DialogFragmentTextSize;
import com.ralnelin.jimihua.fragment.FragmentIndexFind;
import com.ralnelin.jimihua.fragment.FragmentIndexHot;
import com.ralnelin.jimihua.util.EncryptUtils;
import com.ralnelin.jimihua.widget.RefreshListView;
import com.ralnelin.jimihua.widget.SelectedTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/** The screens the app never opens: each does what its code does once started. */
public class LatentScreensTest extends AppTestBase {

	/** A FragmentActivity as IndexActivity is one; the find ring's bubbles call their host's onClick. */
	public static class Host extends FragmentActivity implements View.OnClickListener {
		/**
		 * Empty: the ring only needs its host to be a listener, and the tests check that bubbles
		 * appear, not what a tap on one does.
		 */
		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Builds a resumed Host through setup() and adds the fragment to the window's content frame.
	 * executePendingTransactions makes the fragment's views exist when this returns, and idle()
	 * then runs what the fragment posted to the main looper.
	 */
	private static <F extends Fragment> Host host(F fragment) {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		idle();
		return host;
	}

	private Map<String, Object> work(User writer) {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("encryptId", writer.encryptId);
		params.put("tags", "sea");
		params.put("copyright", 0);
		return params;
	}

	/** L1: the hot list shows published books and ideas, newest first; a row opens the idea's or the book's detail. */
	@Test
	public void hotListOpensBookAndIdea() throws Exception {
		User writer = register("13800000031", "secret1", "Writer");
		String bookId = publishBook(writer, "Waves");
		Map<String, Object> idea = work(writer);
		idea.put("idea_content", "Wings");
		// The reply's content is JSON holding the new idea's id, which the row click must later
		// carry.
		String ideaId = id(ApiClient.http_get("Idea/ideaPublish", idea, false, true).content, "ideaId");

		Host host = host(new FragmentIndexHot());
		ListView list = host.findViewById(R.id.lv_content);
		// The writer's two works, then the team's idea the server starts with.
		waitUntil("three rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// Position 1 holds the idea because it was published after the book and the list is newest
		// first.
		View ideaRow = list.getAdapter().getView(1, null, list);
		assertEquals("Writer", text(ideaRow, R.id.tv_userName));
		assertEquals("Wings", text(ideaRow, R.id.tv_content));
		// The position doubles as the id; the click must start the idea detail with the idea's id.
		list.performItemClick(ideaRow, 1, 1);
		Intent started = nextStarted();
		assertEquals(IdeaDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(ideaId, started.getStringExtra("ideaId"));
		// Position 2 is the older book, which opens the book detail instead.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		started = nextStarted();
		assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(bookId, started.getStringExtra("bookId"));
	}

	/** L1's list: a pull reloads the first page (newest first); scrolling to the end loads the next, the last one marked full. */
	@Test
	public void hotListRefreshesAndPages() throws Exception {
		User writer = register("13800000032", "secret2", "Writer");
		// Sixteen books plus the team's idea make 17 works, more than one page, so a second page
		// is left to load.
		for (int i = 0; i < 16; i++)
			publishBook(writer, "Old" + i);
		Host host = host(new FragmentIndexHot());
		ListView list = host.findViewById(R.id.lv_content);
		// 17 is 15 works plus the two extra rows, so a page holds 15 and the two oldest works wait
		// for the second page.
		waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 17);

		// Published after the first load, so only the pull can bring it in.
		publishBook(writer, "New");
		long t = SystemClock.uptimeMillis();
		// The pull is a press near the top, moves 30 px apart down to y 400, and a release there:
		// a drag of 390 px over 500 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 400; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 400, 0));
		waitUntil("the new book first", () -> "New".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_content)));
		// Still 17: the refresh replaces the first page, now New and 14 old books, rather than
		// adding to it.
		assertEquals(17, list.getAdapter().getCount());

		// Jumps to the last row, the footer, so the list has its end in view when the scroll
		// stops.
		list.setSelection(list.getCount() - 1);
		waitUntil("the end in view", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The rest: two old books and the team's idea.
		waitUntil("the second page", () -> list.getAdapter().getCount() == 20);
		// The footer's hint reads load_full once the last page has come.
		assertEquals(string(R.string.load_full), text(list, R.id.tv_footer_hint));
	}

	/** L2: tapping the ring shows six found bubbles (avatars, inspirations, book names) and the "again" button. */
	@Test
	public void findRingShowsFoundBubbles() throws Exception {
		// Ten avatars for the ring's entries are made ready in the cache.
		cacheImages("http://img.reader.example/userImages/", 10);
		Host host = host(new FragmentIndexFind());
		ViewGroup found = host.findViewById(R.id.rl_find);
		// The tap waits until the ring's container has a width, that is, until layout has run.
		waitUntil("the ring laid out", () -> host.findViewById(R.id.rl_before).getWidth() > 0);
		click(host, R.id.view_outer_ring);
		// The bubbles are added to rl_find; six children means the find has finished.
		waitUntil("six bubbles", () -> found.getChildCount() == 6);
		assertTrue(found.getChildAt(0) instanceof ImageView);
		// The third bubble is a text bubble; only the end of its text is checked.
		assertTrue(((TextView) found.getChildAt(2)).getText().toString().endsWith("灵感来自这里这里2"));
		// After a find the ring hides and the again button shows in its place.
		assertEquals(View.INVISIBLE, host.findViewById(R.id.view_outer_ring).getVisibility());
		assertEquals(View.VISIBLE, host.findViewById(R.id.ll_again).getVisibility());
	}

	/** L3: the follow list shows its 36 entries; a row swiped left shows its cancel menu. */
	@Test
	public void followListSwipesOpenTheMenu() throws Exception {
		// 36 avatars, one for each entry the list shows.
		cacheImages("http://img.example/userImages/", 36);
		AttentionListActivity follows = start(AttentionListActivity.class, null);
		ListView list = follows.findViewById(R.id.lv_swipeListView);
		// Waits for drawn children, not only an adapter, since the swipe needs a laid-out row.
		waitUntil("the rows drawn", () -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals(36, list.getAdapter().getCount());
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertEquals("这是一个美丽的误会0", text(row, R.id.tv_userName));
		assertEquals("新脑洞", text(row, R.id.tv_typeName));

		int y = row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A drag from x 300 to x 20 in 20 px steps; each event's time is t + 300 - x, so it grows
		// by 20 ms as the finger moves left.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 280; x >= 20; x -= 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, y, 0));
		// The row's second child is its menu; a scrollX equal to the menu's width means the row
		// has slid fully open.
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		assertEquals(menu.getWidth(), row.getScrollX());
		assertEquals(string(R.string.cancel_attention), ((TextView) menu.getChildAt(1)).getText().toString());
	}

	/** L9: the error prompt's avatar opens a user detail (no user given) and closes the prompt. */
	@Test
	public void errorPromptAvatarOpensUserDetail() {
		// Started with no extras, so there is no user id to pass on.
		ErrorPromptActibity prompt = start(ErrorPromptActibity.class, null);
		click(prompt, R.id.iv_user_avatar);
		Intent started = nextStarted();
		assertEquals(UserDetailActivity.class.getName(), started.getComponent().getClassName());
		// With no user given, the detail still starts, with an empty encryptId.
		assertEquals("", started.getStringExtra("encryptId"));
		assertTrue(prompt.isFinishing());
	}

	/** The sign-in card closes on its cancel button; the text-size dialog's buttons set the size the reader reads. */
	@Test
	public void signCardClosesAndTextSizeDialogSetsTheSize() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// An empty SignMsg is enough for the card to show and close.
		DialogSignSuccess card = new DialogSignSuccess(host, new SignMsg());
		card.show();
		card.findViewById(R.id.bt_cancle).performClick();
		assertFalse(card.isShowing());

		DialogFragmentTextSize size = new DialogFragmentTextSize();
		// The dialog goes through the platform fragment manager, and executePendingTransactions
		// makes its dialog exist before the click.
		size.show(host.getFragmentManager(), "size");
		host.getFragmentManager().executePendingTransactions();
		size.getDialog().findViewById(R.id.iv_textSize_add).performClick();
		// rdfontsize is read with a default of 18; one tap on the add button stores 19.
		assertEquals(19, AppConfig.getAppConfig(host).getIntPref("rdfontsize", 18));
	}

	/** A refresh list whose pull is off before its rows come still has its load-more footer. */
	@Test
	public void refreshListWithoutPullKeepsItsFooter() {
		RefreshListView list = new RefreshListView(RuntimeEnvironment.getApplication());
		// Pull is switched off before setAdapter, the order this test is about.
		list.setPullRefreshEnable(false);
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, new String[] { "row" }));
		assertEquals(1, list.getFooterViewsCount());
	}

	/** In scrolled text a tap below the end handle, or one after a handle drag that the parent cancelled, clears the selection. */
	@Test
	public void textSelectionHandlesTakeOnlyTheirTouches() {
		SelectedTextView view = selectable();
		// endCursorPointF is in content coordinates; subtracting scrollY and adding 12 puts the
		// point on the drawn end handle in view coordinates.
		PointF end = ReflectionHelpers.getField(view, "endCursorPointF");
		float x = end.x + 12, y = end.y - view.getScrollY() + 12;
		// 110 px below the handle is off it, so the tap clears the selection and getSelectionStart
		// gives -1.
		tap(view, x, y + 110);
		assertEquals(-1, view.getSelectionStart());

		select(view);
		// A press on the end handle that the parent then cancels, so the drag ends without an up.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_CANCEL, x, y);
		// A later tap away from the handles must still clear the selection, which it only does if
		// the cancel ended the drag.
		tap(view, 300, 250);
		assertEquals(-1, view.getSelectionStart());
	}

	/** The tip of a released end handle, in scrolled text, takes a tap where it shows, and only while it shows. */
	@Test
	public void textSelectionTipTakesTapsWhereShown() {
		SelectedTextView view = selectable();
		// The selected text, which the tip's listener should receive.
		String chosen = view.getText().subSequence(view.getSelectionStart(), view.getSelectionEnd()).toString();
		String[] picked = new String[1];
		// Records the text the tip hands on; null means the tip took no tap.
		view.setOnTipClickListener((v, text, from, to) -> picked[0] = text);
		RectF tip = showEndTip(view);
		// A press at y 10 and a release at y 60 with no moves between; after it the tip no longer
		// shows, so a tap on its old place hands nothing on.
		touch(view, MotionEvent.ACTION_DOWN, 300, 10);
		touch(view, MotionEvent.ACTION_UP, 300, 60);
		draw(view);
		// The tip's rectangle is in content coordinates: its top plus 2, less scrollY, is just
		// inside its upper edge on screen.
		tap(view, tip.centerX(), tip.top + 2 - view.getScrollY());
		assertNull(picked[0]);

		// A fresh selection and a fresh tip, so the same tap now reaches the tip.
		select(view);
		tip = showEndTip(view);
		tap(view, tip.centerX(), tip.top + 2 - view.getScrollY());
		assertEquals(chosen, picked[0]);
	}

	/** Forty lines of selectable text in a 400 × 300 view, scrolled 200 px down, with a selection. */
	private static SelectedTextView selectable() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		SelectedTextView view = new SelectedTextView(host);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 40; i++)
			text.append("line ").append(i).append(" of the page\n");
		view.setText(text);
		// 400 × 300 matches the bitmap draw() paints into.
		host.setContentView(view, new ViewGroup.LayoutParams(400, 300));
		// getLineStart and scrollTo need a layout and a height first.
		waitUntil("laid out", () -> view.getLayout() != null && view.getHeight() > 0);
		// 200 px down, so every handle and tip position must be shifted by scrollY between content
		// and view coordinates.
		view.scrollTo(0, 200);
		select(view);
		return view;
	}

	/**
	 * Selects from line 5 to three characters into line 8, as a long press and a drag would, and
	 * draws the handles. Robolectric measures no glyphs, so no touch can place a selection here.
	 */
	private static void select(SelectedTextView view) {
		// onLongClick puts the view in its selection mode; the fields set next give the range.
		view.onLongClick(view);
		// If each line breaks only at its newline, every line is 19 characters, so start is 95 and
		// end is 155.
		int start = view.getLayout().getLineStart(5), end = view.getLayout().getLineStart(8) + 3;
		// start and end are the view's own fields, read by reflection elsewhere; Selection sets
		// the text's selection, which getSelectionStart reads.
		ReflectionHelpers.setField(view, "start", start);
		ReflectionHelpers.setField(view, "end", end);
		Selection.setSelection(view.getText(), start, end);
		// Drawing places the handles, so endCursorPointF is current after this.
		draw(view);
	}

	/** Taps the end handle and returns the tip then drawn, in content coordinates. */
	private static RectF showEndTip(SelectedTextView view) {
		PointF end = ReflectionHelpers.getField(view, "endCursorPointF");
		// The same content-to-view shift as in the tests: 12 px into the handle, scrollY removed.
		tap(view, end.x + 12, end.y - view.getScrollY() + 12);
		// Read after the tap's draw, so it holds the tip just placed, in content coordinates.
		return ReflectionHelpers.getField(view, "endTipBgRectF");
	}

	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, so each event stands alone.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		draw(view);
	}

	/** Draws the view once, which places its handles and tip. */
	private static void draw(View view) {
		// The bitmap matches the view's 400 × 300 size.
		view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
	}

	/** The fake entries' avatars point at an outside host: their files are put in the image cache so none is fetched. */
	private static void cacheImages(String prefix, int count) throws Exception {
		// The files go in an "images" folder under the app's cache directory.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
		dir.mkdirs();
		for (int i = 0; i < count; i++)
			new File(dir, new EncryptUtils().getMD5Str(prefix + i + ".jpg")).createNewFile();
	}

	private String publishBook(User writer, String detail) throws Exception {
		Map<String, Object> book = work(writer);
		// The name and the detail are both the given text.
		book.put("book_name", detail);
		book.put("book_detail", detail);
		// The reply's JSON content carries the new book's bookId.
		return id(ApiClient.http_get("Book/bookPublish", book, false, true).content, "bookId");
	}

	private static String id(String json, String name) {
		// Gson's JsonObject.get returns null for a missing name, so a reply without it fails here
		// with a NullPointerException.
		return new Gson().fromJson(json, JsonObject.class).get(name).getAsString();
	}
}
