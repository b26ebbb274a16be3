/*
 * Robolectric tests of writing an idea in ProduceIdeaActivity, and of the quote flow it shares
 * with ProduceBookActivity, run against the test server from AppTestBase. The RichEditor is a
 * WebView whose page does not run under Robolectric, so the tests act as the page. The loaded
 * helper fires onPageFinished and the type helper fires textChanged, then the main looper is
 * idled, and button presses are checked through the javascript URL last loaded. Images and quotes
 * return as activity results delivered with receiveResult, and the tests write the camera output
 * themselves. Every outcome is read back from the server with ideasOf or with direct ApiClient
 * calls.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.db.dao.IdeaCacheUtil;
import com.ralnelin.jimihua.widget.RichEditor.RichEditor;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class ProduceIdeaActivityTest extends AppTestBase {

	/** J22: from the Produce tab, write with bold, an emoji and a tag; saved locally, backed up on leaving. */
	@Test
	public void writeAnIdeaSavesItLocallyAndBacksItUp() throws Exception {
		// signIn returns the User whose encryptId is used later to list that user's ideas on the
		// server.
		User me = signIn("13800000001", "secret1", "Writer");
		IndexActivity index = start(IndexActivity.class, null);
		click(index, R.id.ll_produce_idea);
		// nextStarted gives the Intent the index started, so the idea screen starts just as the
		// tab would start it.
		ProduceIdeaActivity produce = start(ProduceIdeaActivity.class, nextStarted());
		RichEditor editor = loaded(produce);

		// Five characters are typed, so the counter shows 5. The saved idea's wordCount is also 5
		// after the emoji is added, so the image adds nothing to the count.
		type(editor, "今天的灵感");
		assertEquals(string(R.string.word_count, 5), text(produce, R.id.tv_word_count));
		click(produce, R.id.iv_bold);
		// The formatting buttons only send a script call to the page, so the last loaded URL is
		// the effect the test can observe.
		assertEquals("javascript:RE.setBold();", shadowOf(editor).getLastLoadedUrl());
		click(produce, R.id.iv_italic);
		assertEquals("javascript:RE.setItalic();", shadowOf(editor).getLastLoadedUrl());
		// The page reports its current styles. With only ITALIC reported, bold must show as
		// deselected and italic as selected, even though both buttons were pressed.
		editor.stateChanged("ITALIC");
		View bold = produce.findViewById(R.id.iv_bold);
		waitUntil("the page's decoration shown", () -> !bold.isSelected() && produce.findViewById(R.id.iv_italic).isSelected());

		click(produce, R.id.iv_emotion);
		waitUntil("emoji panel", () -> produce.findViewById(R.id.rl_emoji).isShown());
		ViewPager pager = produce.findViewById(R.id.vp_emoji);
		// Each ViewPager page holds a grid of faces. Clicking position 3 puts an img of
		// emotion/e_3.png into the editor's HTML.
		GridView faces = pager.getChildAt(0).findViewById(R.id.gv_Faces);
		faces.performItemClick(null, 3, 3);
		assertTrue(editor.getHtml().contains("src=\"emotion/e_3.png\""));
		// The new HTML is reported back as the page would report it after the insert, so the
		// content that gets saved includes the image.
		type(editor, editor.getHtml());
		// Pressing Back while the emoji panel is open hides the panel and leaves the activity
		// running.
		produce.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse("Back closes the panel first", produce.findViewById(R.id.rl_emoji).isShown());
		assertFalse(produce.isFinishing());

		click(produce, R.id.iv_tags);
		Dialog tags = ShadowDialog.getLatestDialog();
		type(tags, R.id.ed_tags, "随笔");
		click(tags, R.id.bt_tags_submit);
		// The local IdeaCacheUtil copy must pick up the tag and the emoji before the user leaves;
		// any matching row ends the wait.
		waitUntil("saved locally", () -> {
			for (Idea idea : IdeaCacheUtil.getInstance().queryAll())
				if ("随笔".equals(idea.tags) && idea.ideaContent.contains("e_3.png"))
					return true;
			return false;
		});

		// Leaving through tv_back backs the idea up; the server's copy is unpublished, with
		// publishStatus 0.
		click(produce, R.id.tv_back);
		waitToast(string(R.string.save_produce_success));
		assertTrue(produce.isFinishing());
		Idea saved = ideasOf(me)[0];
		assertTrue(saved.ideaContent.startsWith("今天的灵感<img src=\"emotion/e_3.png\""));
		assertEquals("随笔", saved.tags);
		assertEquals(5, saved.wordCount);
		assertEquals(0, saved.publishStatus);
	}

	/** J23: an image picked from the album is uploaded, served back, inserted; × takes it off the list. */
	@Test
	public void addAnImageUploadsAndInsertsIt() throws Exception {
		User me = signIn("13800000002", "secret2", "Painter");
		ProduceIdeaActivity produce = start(ProduceIdeaActivity.class, null);
		RichEditor editor = loaded(produce);
		type(editor, "看图");
		click(produce, R.id.iv_image);
		GridView images = produce.findViewById(R.id.gv_images);
		waitUntil("image grid", images::isShown);
		// Position 0 of the image grid opens the upload dialog. The grid starts with that single
		// cell, which is still the one left after the delete at the end.
		images.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.upload_image), text(dialog.getWindow().getDecorView(), R.id.tv_title));

		pickFromAlbum(produce, dialog);
		waitUntil("image inserted", () -> editor.getHtml().contains("<img"));

		type(editor, editor.getHtml());
		click(produce, R.id.tv_back);
		waitToast(string(R.string.save_produce_success));
		Idea saved = ideasOf(me)[0];
		// The server lists the uploaded image's URL, and the idea's content must reference that
		// exact URL.
		String url = saved.imageList.get(0).imagesUrl;
		assertTrue(saved.ideaContent.contains("<img src=\"" + url + "\""));
		// The picked image is expected to be copied to image.png in the external files directory,
		// and the bytes served at the URL must match that copy.
		File copy = new File(produce.getExternalFilesDir(null), "image.png");
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(copy.toPath()), in.readAllBytes()));
		}

		// With an image added, position 0 is that image. Clicking it inserts it again at the end
		// of the HTML, with the app name as alt text and a max-width style.
		images.performItemClick(null, 0, 0);
		assertTrue(editor.getHtml().endsWith("<img src=\"" + url + "\" alt=\"" + string(R.string.app_name) + "\" style=\"max-width:100%\">"));
		// Deleting the image's cell leaves one cell in the adapter.
		images.getChildAt(0).findViewById(R.id.iv_del).performClick();
		assertEquals(1, images.getAdapter().getCount());
	}

	/** An image the gallery hands back that the media store no longer holds adds nothing. */
	@Test
	public void aVanishedImageAddsNothing() throws Exception {
		signIn("13800000013", "secret13", "Picker");
		ProduceIdeaActivity produce = start(ProduceIdeaActivity.class, null);
		click(produce, R.id.iv_image);
		GridView images = produce.findViewById(R.id.gv_images);
		images.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog, R.id.tv_photo);
		// The gallery hands back media id 8, which the media store doesn't hold. The same dialog
		// stays the latest one and no cell is added.
		Intent pick = shadowOf(produce).getNextStartedActivityForResult().intent;
		shadowOf(produce).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")));
		idle();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals(1, images.getAdapter().getCount());
	}

	/** The camera's photo, written where the dialog asked, is uploaded and inserted too. */
	@Test
	public void aPhotoFromTheCameraIsInserted() throws Exception {
		signIn("13800000012", "secret12", "Snapper");
		ProduceIdeaActivity produce = start(ProduceIdeaActivity.class, null);
		RichEditor editor = loaded(produce);
		click(produce, R.id.iv_image);
		((GridView) produce.findViewById(R.id.gv_images)).performItemClick(null, 0, 0);
		click(ShadowDialog.getLatestDialog(), R.id.tv_camera);
		// The capture intent carries EXTRA_OUTPUT. The test writes a 30x40 JPEG to that path, as
		// the camera app would, then returns RESULT_OK with no data.
		Intent capture = shadowOf(produce).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(produce).receiveResult(capture, Activity.RESULT_OK, null);
		// The inserted image is served from the test server's Images/show endpoint, so the photo
		// went through the upload.
		waitUntil("photo inserted", () -> editor.getHtml().contains("<img src=\"" + server.getBaseUrl() + "Images/show?id="));
	}

	/** Reopening a saved idea shows it; the five-minute backup then updates that same idea. */
	@Test
	public void editingASavedIdeaBacksUpTheSameIdeaOnTheTimer() throws Exception {
		User me = signIn("13800000009", "secret9", "Editor");
		ProduceIdeaActivity first = start(ProduceIdeaActivity.class, null);
		// First session: one draft, saved to the server on leaving.
		type(loaded(first), "初稿");
		click(first, R.id.tv_back);
		waitToast(string(R.string.save_produce_success));

		Idea saved = ideasOf(me)[0];
		// Reopening passes the server's Idea as the idea extra, and the editor shows its content
		// with a word count of 2.
		ProduceIdeaActivity produce = start(ProduceIdeaActivity.class, new Intent().putExtra("idea", saved));
		RichEditor editor = loaded(produce);
		assertEquals("初稿", editor.getHtml());
		assertEquals(string(R.string.word_count, 2), text(produce, R.id.tv_word_count));
		type(editor, "二稿");
		// Five minutes of main-looper time fire the backup timer. The server must still hold
		// exactly one idea, now with the new text, so the backup updated the idea and added no new
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		// ideasOf throws a checked Exception, which the lambda can't declare, so it is rethrown
		// unchecked and fails the wait.
		waitUntil("backed up", () -> {
			try {
				Idea[] ideas = ideasOf(me);
				return ideas.length == 1 && "二稿".equals(ideas[0].ideaContent);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The timed backup does not close the screen.
		assertFalse(produce.isFinishing());
		// Opened again with the first draft handed in, the editor shows the newer local copy.
		assertEquals("二稿", loaded(start(ProduceIdeaActivity.class, new Intent().putExtra("idea", saved))).getHtml());
	}

	/** J24: publishing asks for the copyright first; the idea is then public on the server. */
	@Test
	public void publishAnIdeaWithItsCopyright() throws Exception {
		User me = signIn("13800000003", "secret3", "Poet");
		ProduceIdeaActivity produce = start(ProduceIdeaActivity.class, null);
		// The ideaName asserted below is the content's text without the p tags, cut to its first
		// eight characters.
		type(loaded(produce), "<p>一首关于秋天的小诗</p>");
		click(produce, R.id.tv_publish);
		Dialog copyright = ShadowDialog.getLatestDialog();
		click(copyright, R.id.iv_original_private);
		assertEquals(string(R.string.original_private_intro), text(copyright.getWindow().getDecorView(), R.id.tv_copyright_intro));
		click(copyright, R.id.bt_submit);
		waitToast(string(R.string.publish_produce_success));
		assertTrue(produce.isFinishing());
		Idea published = ideasOf(me)[0];
		assertEquals(1, published.publishStatus);
		assertEquals(1, published.copyright);
		assertEquals("一首关于秋天的小", published.ideaName);
	}

	/** J25: a collected passage picked in the collection (materials only) is quoted and sent with the publish. */
	@Test
	public void quoteCollectedMaterial() throws Exception {
		// Another user publishes the source idea, and its id is later expected as the quote's id.
		String ideaId = publishIdea(register("13800000010", "secret", "Author"), "<p>秋风起兮白云飞，草木黄落兮雁南归。</p>", "",
				Collections.emptyList());
		User me = signIn("13800000004", "secret4", "Reader");
		// The reader collects a passage of that idea with data_type 2, the same type later
		// expected on the quote.
		collect(me, ideaId, "秋风起兮白云飞");
		ProduceIdeaActivity produce = start(ProduceIdeaActivity.class, null);
		RichEditor editor = loaded(produce);
		type(editor, "读后");
		click(produce, R.id.iv_quote);
		Dialog quotes = ShadowDialog.getLatestDialog();
		click(quotes, R.id.ll_add_quote);
		ShadowActivity.IntentForResult pick = shadowOf(produce).getNextStartedActivityForResult();
		// The collection screen is started for a result with request code 258, and the test starts
		// it itself from the same intent.
		assertEquals(258, pick.requestCode);
		CollectionActivity collection = start(CollectionActivity.class, pick.intent);
		// When opened from the idea editor, the collection hides the novel tab.
		assertFalse(collection.findViewById(R.id.tv_novel).isShown());
		ListView rows = collection.findViewById(R.id.lv_content);
		// The test waits for the adapter to hold 2 rows. Picking position 0 finishes the
		// collection, with a result for the editor.
		waitUntil("collected rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 0, 0);
		assertTrue(collection.isFinishing());
		// The collection's own result code and intent are delivered to the editor, just as the
		// framework would deliver them on return.
		shadowOf(produce).receiveResult(pick.intent, shadowOf(collection).getResultCode(), shadowOf(collection).getResultIntent());

		ListView listed = quotes.findViewById(R.id.lv_quotes);
		waitUntil("the quote is listed", () -> listed.getChildCount() == 1);
		// The listed text is expected to end with a comma, while the blockquote inserted on submit
		// holds the passage as it was collected.
		assertEquals("秋风起兮白云飞，", text(listed.getChildAt(0), R.id.tv_from_inspiration));
		// A listed quote has no tap action of its own.
		listed.performItemClick(listed.getChildAt(0), 0, 0);
		click(quotes, R.id.bt_quote_submit);
		// Submitting the dialog sets the quote count to 1 and appends the passage as a blockquote
		// followed by a line break.
		assertEquals("1", text(produce, R.id.tv_quote_count));
		assertTrue(editor.getHtml().endsWith("<blockquote>秋风起兮白云飞</blockquote><br>"));

		click(produce, R.id.tv_publish);
		click(ShadowDialog.getLatestDialog(), R.id.bt_submit);
		waitToast(string(R.string.publish_produce_success));
		Idea published = ideasOf(me)[0];
		// The published idea carries the source idea's id, with data type 2.
		assertEquals(ideaId, published.quoteIds.get(0).quoteId);
		assertEquals(2, published.quoteIds.get(0).dataType);
	}

	/** J25 from the book editor: both tabs show; a collected book picked there is sent with the backup. */
	@Test
	public void quoteACollectedBookIntoABook() throws Exception {
		User author = register("13800000011", "secret", "Author");
		// The author's book is published directly through the API with a POST. The reader then
		// collects its id with bookCollectAdd.
		Map<String, Object> params = ApiUtil.addRequiredParamByPost();
		params.put("encryptId", author.encryptId);
		params.put("book_name", "长河");
		params.put("book_detail", "一条河流的故事，从源头到大海。");
		params.put("copyright", 0);
		String bookId = new Gson().fromJson(ApiClient._post("Book/bookPublish", params, null, true).content, Book.class).bookId;
		User me = signIn("13800000008", "secret8", "Novelist");
		params = ApiUtil.addRequiredParam();
		params.put("encryptId", me.encryptId);
		params.put("book_id", bookId);
		assertTrue(ApiClient.http_get("Collect/bookCollectAdd", params, false, true).success);

		ProduceBookActivity produce = start(ProduceBookActivity.class, null);
		AppTestBase.type(produce, R.id.ed_book_name, "支流");
		AppTestBase.type(produce, R.id.ed_book_detail, "长河的一条支流，写它自己的故事。");
		click(produce, R.id.iv_quote);
		Dialog quotes = ShadowDialog.getLatestDialog();
		click(quotes, R.id.ll_add_quote);
		Intent pick = shadowOf(produce).getNextStartedActivityForResult().intent;
		CollectionActivity collection = start(CollectionActivity.class, pick);
		// Opened from the book editor, the collection shows both the novel tab and the data tab.
		assertTrue(collection.findViewById(R.id.tv_novel).isShown() && collection.findViewById(R.id.tv_data).isShown());
		ListView rows = collection.findViewById(R.id.lv_content);
		// After 2 rows are loaded, position 0 is picked. Its id must be the collected book's,
		// since that id is the quote checked on the server below.
		waitUntil("collected books", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 0, 0);
		shadowOf(produce).receiveResult(pick, shadowOf(collection).getResultCode(), shadowOf(collection).getResultIntent());
		click(quotes, R.id.bt_quote_submit);
		assertEquals("1", text(produce, R.id.tv_quote_count));

		// Leaving saves and backs up the book. The server's first book for this user must carry
		// the quote with data type 1.
		click(produce, R.id.tv_back);
		waitToast(string(R.string.save_produce_success));
		params = ApiUtil.addRequiredParam();
		params.put("encryptId", me.encryptId);
		Book saved = new Gson().fromJson(ApiClient.http_get("Book/getBookListByUser", params, false, true).content, Book[].class)[0];
		assertEquals(bookId, saved.quoteIds.get(0).quoteId);
		assertEquals(1, saved.quoteIds.get(0).dataType);
	}

	/** An empty idea can't be published, and leaving it untouched stores nothing and says nothing. */
	@Test
	public void anEmptyIdeaIsNeitherPublishedNorStored() throws Exception {
		User me = signIn("13800000005", "secret5", "Idle");
		ProduceIdeaActivity produce = start(ProduceIdeaActivity.class, null);
		loaded(produce);
		// Publishing empty content shows the input_null toast, and it must be the only toast.
		click(produce, R.id.tv_publish);
		waitToast(string(R.string.input_null));
		assertEquals(1, ShadowToast.shownToastCount());
		// Leaving an untouched idea adds no toast and stores no idea on the server.
		click(produce, R.id.tv_back);
		assertTrue(produce.isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, ideasOf(me).length);
	}

	/** With the server gone, an upload and a publish fail with their toasts and the draft stays open. */
	@Test
	public void failedUploadAndPublishKeepTheDraft() throws Exception {
		signIn("13800000006", "secret6", "Offline");
		ProduceIdeaActivity produce = start(ProduceIdeaActivity.class, null);
		RichEditor editor = loaded(produce);
		type(editor, "断网了");
		// Once the server is stopped, both the upload and the publish fail. The editor's HTML
		// stays as typed and the activity stays open.
		server.stop();
		click(produce, R.id.iv_image);
		((GridView) produce.findViewById(R.id.gv_images)).performItemClick(null, 0, 0);
		pickFromAlbum(produce, ShadowDialog.getLatestDialog());
		waitToast(string(R.string.upload_image_fail));
		assertEquals("断网了", editor.getHtml());

		click(produce, R.id.tv_publish);
		click(ShadowDialog.getLatestDialog(), R.id.bt_submit);
		waitToast(string(R.string.publish_produce_fail));
		assertFalse(produce.isFinishing());
	}

	/** A picked item is quoted once however often it is picked; × takes it off again. */
	@Test
	public void quotesAreUniqueAndCanBeRemoved() throws Exception {
		signIn("13800000007", "secret7", "Picker");
		ProduceIdeaActivity produce = start(ProduceIdeaActivity.class, null);
		type(loaded(produce), "引用");
		click(produce, R.id.iv_quote);
		Dialog quotes = ShadowDialog.getLatestDialog();
		click(quotes, R.id.ll_add_quote);
		Intent pick = shadowOf(produce).getNextStartedActivityForResult().intent;
		// The test builds the BookCollect itself and delivers it twice, with 258 as the result
		// code; the list must still hold only one entry.
		BookCollect item = new BookCollect();
		item.dataId = "I9";
		item.dataType = 2;
		item.ideaName = "秋思";
		item.content = "枯藤老树昏鸦";
		shadowOf(produce).receiveResult(pick, 258, new Intent().putExtra("bookCollect", item));
		shadowOf(produce).receiveResult(pick, 258, new Intent().putExtra("bookCollect", item));
		ListView listed = quotes.findViewById(R.id.lv_quotes);
		waitUntil("one quote listed", () -> listed.getChildCount() == 1 && listed.getAdapter().getCount() == 1);
		// The × button removes the quote. Submitting the empty list hides the quote count and
		// leaves the HTML as typed, with no blockquote.
		listed.getChildAt(0).findViewById(R.id.iv_close).performClick();
		waitUntil("no quote listed", () -> listed.getAdapter().getCount() == 0);
		click(quotes, R.id.bt_quote_submit);
		assertFalse(produce.findViewById(R.id.tv_quote_count).isShown());
		assertEquals("引用", produce.<RichEditor>findViewById(R.id.red_idea_content).getHtml());
	}

	/** Picks a fresh image in the add-image dialog's album, handed back as the gallery would. */
	private static void pickFromAlbum(Activity host, Dialog dialog) throws Exception {
		// A 40x30 PNG written to the cache directory is the file to pick. Its path is set on
		// MediaStoreStandIn.picked before the result for media id 7 is handed back.
		File picked = new File(host.getCacheDir(), "sunset.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MediaStoreStandIn.picked = picked.getPath();
		click(dialog, R.id.tv_photo);
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		// The album button must start an ACTION_PICK, which is answered with RESULT_OK and a
		// content URI under the external images collection.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
	}

	/** The editor once its page has loaded, as the WebView reports it. */
	private static RichEditor loaded(Activity activity) {
		RichEditor editor = activity.findViewById(R.id.red_idea_content);
		// Fires the page-finished callback with the URL of the editor page in the app's assets.
		shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/RichEditor/editor.html");
		return editor;
	}

	/** What the page reports after the user typed: its HTML. */
	private static void type(RichEditor editor, String html) {
		// Fires the editor's text-change callback with this HTML.
		editor.textChanged(html);
		// The page's callback reaches the screen through the main looper, after the next frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// idle runs the queued main-thread work, so the click's effects are visible to the next
		// assertion.
		idle();
	}

	/** A passage of an idea collected as the reader's text selection does (CollectDataUtil). */
	private static void collect(User user, String ideaId, String passage) throws Exception {
		// Sent as a POST; if the server reports no success, the test fails here.
		Map<String, Object> params = ApiUtil.addRequiredParamByPost();
		params.put("encryptId", user.encryptId);
		params.put("data_id", ideaId);
		params.put("data_type", "2");
		params.put("content_location", "0");
		params.put("content", passage);
		assertTrue(ApiClient._post("Collect/dataCollectAdd", params, null, true).success);
	}

	private static Idea[] ideasOf(User user) throws Exception {
		// Lists the user's ideas as the server holds them; the tests read index 0.
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("encryptId", user.encryptId);
		return new Gson().fromJson(ApiClient.http_get("Idea/getIdeaListByUser", params, false, true).content, Idea[].class);
	}
}
