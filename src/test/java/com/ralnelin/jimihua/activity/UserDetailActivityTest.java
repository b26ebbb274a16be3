/*
 * Drives the writer's profile screen end to end. Each case registers or signs in users and
 * publishes content through the base class's helpers. It then opens IdeaDetailActivity or
 * BookDetailActivity and taps through to UserDetailActivity. openWriter is the shared path: it
 * starts the idea, waits for the writer's nick, taps the avatar and starts the intent that tap
 * produced, so every call yields a new profile activity that loads its state anew. The follow
 * cases check that the button text flips between the attention and cancel_attention strings, and
 * the offline case runs UserDetailUtil directly to see what its handler receives.
 */
package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.logic.UserDetailUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDetailActivityTest extends AppTestBase {

	/** Opens the writer's idea and taps the writer's avatar there. */
	private static UserDetailActivity openWriter(String ideaId) {
		IdeaDetailActivity idea = start(IdeaDetailActivity.class, new Intent().putExtra("ideaId", ideaId));
		// The avatar is tapped only once the nick has text, which the test takes as the sign that
		// the idea and its writer have loaded.
		waitUntil("the idea", () -> !text(idea, R.id.tv_user_nick).isEmpty());
		click(idea, R.id.iv_user_image);
		// The intent the avatar tap asked for is started by hand, so the profile runs with exactly
		// the extras the idea screen put in it.
		UserDetailActivity person = start(UserDetailActivity.class, nextStarted());
		waitUntil("the profile", () -> !text(person, R.id.tv_user_nick).isEmpty());
		return person;
	}

	/** J46: from the writer's avatar on an idea the reader sees the profile, with the idea's collect count, follows and unfollows, as the server keeps it. */
	@Test
	public void followAndUnfollowTheWriter() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		String ideaId = publishIdea(writer, "<p>Dusk</p>", "", Collections.emptyList());
		String bookId = publishBook(writer, "Portrait", "", "", Collections.emptyList(), "one");
		IdeaDetailActivity idea = start(IdeaDetailActivity.class, new Intent().putExtra("ideaId", ideaId));
		waitUntil("the idea", () -> !text(idea, R.id.tv_user_nick).isEmpty());
		// Collecting the idea as the reader is what makes this idea's row on the profile show a
		// collect count of 1 further down.
		click(idea, R.id.ll_collection);
		waitToast(string(R.string.collected_success));

		UserDetailActivity person = openWriter(ideaId);
		assertEquals("Writer", text(person, R.id.tv_user_nick));
		assertEquals("Portrait", text(person, R.id.tv_book_name));
		ListView ideas = person.findViewById(R.id.lv_idea);
		// The writer published one idea, so the list holds one row.
		assertEquals(1, ideas.getAdapter().getCount());
		// getView with a null convertView builds the row straight from the adapter, so its count
		// can be read without the list laying out rows.
		assertEquals("1", text(ideas.getAdapter().getView(0, null, ideas), R.id.tv_zan_count));
		assertEquals(string(R.string.attention), text(person, R.id.tv_attention));
		click(person, R.id.tv_attention);
		waitUntil("following", () -> string(R.string.cancel_attention).equals(text(person, R.id.tv_attention)));
		// A second profile opened after following starts from nothing, so seeing cancel_attention
		// here shows the follow was kept on the server and not only in the first screen.
		UserDetailActivity again = openWriter(ideaId);
		waitUntil("following on the server", () -> string(R.string.cancel_attention).equals(text(again, R.id.tv_attention)));

		click(again, R.id.tv_attention);
		waitUntil("not following", () -> string(R.string.attention).equals(text(again, R.id.tv_attention)));
		click(again, R.id.rl_book);
		// The book row starts an activity whose "book" extra is a serialized Book, and its bookId
		// must be the one publishBook returned.
		assertEquals(bookId, ((Book) nextStarted().getSerializableExtra("book")).bookId);
	}

	/** J46 offline: the profile's request ends, with no profile, instead of failing in the background. */
	@Test
	public void theProfileOfflineEndsWithNone() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the connectivity service report no network for
		// the request that follows.
		shadowOf(cm).setActiveNetworkInfo(null);
		List<Message> got = new ArrayList<Message>();
		// The callback keeps a copy made by Message.obtain(m) because the looper recycles the
		// dispatched message once the callback returns, which would clear what and obj before the
		// asserts read them; returning true from add marks it handled.
		new UserDetailUtil(new Handler(Looper.getMainLooper(), m -> got.add(Message.obtain(m))), writer.encryptId).execute();
		waitUntil("the answer", () -> !got.isEmpty());
		assertEquals(UserDetailUtil.GET_USER_DETAIL, got.get(0).what);
		// A null obj is how the result reports that no profile came back.
		assertNull(got.get(0).obj);
	}

	/** J46: the writer's name on an idea and on a book opens the writer's profile too. */
	@Test
	public void theWritersNameOpensTheProfile() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		IdeaDetailActivity idea = start(IdeaDetailActivity.class,
				new Intent().putExtra("ideaId", publishIdea(writer, "<p>Dusk</p>", "", Collections.emptyList())));
		// The nick is tapped only after it reads Writer, so its click carries the loaded writer's
		// encryptId.
		waitUntil("the idea", () -> "Writer".equals(text(idea, R.id.tv_user_nick)));
		click(idea, R.id.tv_user_nick);
		// Only the extra is compared here, while the book case below also checks the target class.
		assertEquals(writer.encryptId, nextStarted().getStringExtra("encryptId"));

		BookDetailActivity book = start(BookDetailActivity.class,
				new Intent().putExtra("bookId", publishBook(writer, "Portrait", "", "", Collections.emptyList(), "one")));
		waitUntil("the book", () -> "Portrait".equals(text(book, R.id.tv_novelName)));
		click(book, R.id.tv_user_nick);
		Intent profile = nextStarted();
		assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(writer.encryptId, profile.getStringExtra("encryptId"));
	}

	/** J46: until the profile arrives (here it never does) the follow button waits for it. */
	@Test
	public void followWaitsForTheProfile() throws Exception {
		signIn("13800000002", "secret2", "Reader");
		// With the server stopped, the profile request for "U1" never gets an answer, so the
		// screen stays without a profile.
		server.stop();
		UserDetailActivity person = start(UserDetailActivity.class, new Intent().putExtra("encryptId", "U1"));
		click(person, R.id.tv_attention);
		// A failure here means the tap disabled the button although no profile had loaded.
		assertEquals(true, person.findViewById(R.id.tv_attention).isEnabled());
	}

	/** J46: following fails, and says so, where the server refuses it: one's own profile. */
	@Test
	public void followingOneselfFails() throws Exception {
		User reader = signIn("13800000002", "secret2", "Reader");
		// The reader publishes the idea, so openWriter lands on the reader's own profile.
		UserDetailActivity person = openWriter(publishIdea(reader, "<p>Self</p>", "", Collections.emptyList()));
		click(person, R.id.tv_attention);
		waitToast(string(R.string.attention_fail));
		// After the refusal the button keeps the attention text, so a failed follow shows nothing
		// as followed.
		assertEquals(string(R.string.attention), text(person, R.id.tv_attention));
	}
}
