/*
 * Checks the idea detail screen as a reader of another user's idea: its content, deleted and
 * shielded ideas, taps before the detail loads, collecting the whole idea or a selected excerpt,
 * and sharing. openIdea stores the writer and the idea id in fields for later assertions. passages
 * asks the server for the current user's collected texts, so collections are checked where they
 * are kept.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ActionMode;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.widget.FlowLayout;
import com.ralnelin.jimihua.widget.WebViewSelectble.SelectbleWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IdeaDetailActivityTest extends AppTestBase {

	private User writer;
	private String ideaId;

	/** The reader opens the writer's idea. */
	private IdeaDetailActivity openIdea() throws Exception {
		writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		// The tag string "dawn,light" holds two comma-separated tags, so two tag views are
		// expected.
		ideaId = publishIdea(writer, "<p>Morning light on the hill</p>", "dawn,light", Collections.emptyList());
		IdeaDetailActivity detail = start(IdeaDetailActivity.class, new Intent().putExtra("ideaId", ideaId));
		waitUntil("the idea", () -> "Writer".equals(text(detail, R.id.tv_user_nick)));
		return detail;
	}

	/** The reader's collected passages, as the server keeps them. */
	private static List<String> passages() {
		// The list is read straight from the server through the API helpers, not from the screen.
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("encryptId", UserDbUtil.getEcryptUid());
		List<String> list = new ArrayList<String>();
		for (BookCollect c : ApiUtil.getResultListByGet("Collect/getDataCollectList", params, BookCollect.class))
			list.add(c.content);
		return list;
	}

	/** J41: the idea shows its writer, tags and HTML content, not collected. */
	@Test
	public void readerSeesTheIdea() throws Exception {
		IdeaDetailActivity detail = openIdea();
		assertEquals(2, ((FlowLayout) detail.findViewById(R.id.fl_tags)).getChildCount());
		SelectbleWebView page = detail.findViewById(R.id.webView_content);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>Morning light on the hill</p>"));
		assertFalse(detail.findViewById(R.id.ll_collection).isSelected());
	}

	/** J41: an idea its writer deleted, or one the site shielded, only tells so. */
	@Test
	public void deletedAndShieldedIdeasTellSo() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		String deleted = publishIdea(writer, "<p>Dusk</p>", "", Collections.emptyList());
		String shielded = publishIdea(writer, "<p>Noon</p>", "", Collections.emptyList());
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("idea_id", deleted);
		params.put("encryptId", writer.encryptId);
		// The writer deletes one idea through the API, and the test server shields the other.
		ApiClient.http_get("Idea/ideaDelete", params, false, true);
		server.shield(shielded);

		IdeaDetailActivity detail = start(IdeaDetailActivity.class, new Intent().putExtra("ideaId", deleted));
		waitToast(string(R.string.idea_delete_tip));
		// A deleted idea leaves the writer's nickname empty and only shows the toast.
		assertEquals("", text(detail, R.id.tv_user_nick));
		start(IdeaDetailActivity.class, new Intent().putExtra("ideaId", shielded));
		waitToast(string(R.string.idea_shield_tip));
	}

	/** J41: until the detail arrives (here it never does) collect, menu and cite wait for it. */
	@Test
	public void tapsBeforeTheDetailWaitForIt() throws Exception {
		signIn("13800000002", "secret2", "Reader");
		// With the server stopped the detail request fails, so the three taps meet an unloaded
		// screen and must start nothing.
		server.stop();
		IdeaDetailActivity detail = start(IdeaDetailActivity.class, new Intent().putExtra("ideaId", "I1"));
		click(detail, R.id.ll_collection);
		click(detail, R.id.iv_menu);
		click(detail, R.id.rl_create_idea);
		assertEquals(null, nextStarted());
	}

	/** J42: collecting keeps the whole text on the server; a second tap says it is collected already. */
	@Test
	public void collectTheWholeIdeaOnce() throws Exception {
		IdeaDetailActivity detail = openIdea();
		click(detail, R.id.ll_collection);
		waitToast(string(R.string.collected_success));
		assertTrue(detail.findViewById(R.id.ll_collection).isSelected());
		// The server keeps the idea's text without its <p> tags.
		assertEquals(Collections.singletonList("Morning light on the hill"), passages());
		click(detail, R.id.ll_collection);
		// A second tap does not collect again but shows has_been_collecting.
		waitToast(string(R.string.has_been_collecting));
	}

	/** J42: a selected excerpt is collected through the selection's action; the page answers on its bridge thread. */
	@Test
	public void collectASelectedExcerpt() throws Exception {
		IdeaDetailActivity detail = openIdea();
		SelectbleWebView page = detail.findViewById(R.id.webView_content);
		// Selecting text makes the WebView start its action mode; its item asks the page for the selection.
		ActionMode mode = page.startActionMode(null);
		assertTrue(mode.getMenu().performIdentifierAction(R.id.action_selected, 0));
		// The page's script answers on the WebView's bridge thread.
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		// selectionChanged is called off the main thread with "{}" and the selected word "light",
		// and only that word must be collected.
		new Handler(bridge.getLooper()).post(() -> page.selectionChanged("{}", "light"));
		waitToast(string(R.string.collected_success));
		assertEquals(Collections.singletonList("light"), passages());
		// The progress dialog shown during the collect must be closed once it succeeds.
		assertFalse("the progress is gone", ShadowDialog.getLatestDialog().isShowing());
		// quitSafely lets the posted call finish and ends the thread, so it does not outlive the
		// test.
		bridge.quitSafely();
	}

	/** J44: an idea is shared with its text, without tags, and its link. */
	@Test
	public void shareTheIdea() throws Exception {
		IdeaDetailActivity detail = openIdea();
		click(detail, R.id.iv_share);
		// The share list's item at index 3 must lead to a chooser whose EXTRA_INTENT carries the
		// text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The text is the idea without its HTML or tags, then a newline, then the server's base
		// URL with Index/share and the idea id.
		assertEquals("Morning light on the hill\n" + server.getBaseUrl() + "Index/share?idea_id=" + ideaId,
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
