package com.ralnelin.jimihua.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnelin.jimihua.AppTestBase;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.QuoteInfo;
import com.ralnelin.jimihua.been.User;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class UserDetailActivityTest extends AppTestBase {

	/** Opens the book that quotes the person, and taps that person in its quote strip. */
	private static UserDetailActivity openPerson(String bookId) {
		BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("bookId", bookId));
		AdapterView<?> quotes = detail.findViewById(R.id.hlv_quotes);
		waitUntil("the quote strip", () -> quotes.getAdapter() != null);
		quotes.performItemClick(null, 0, 0);
		UserDetailActivity person = start(UserDetailActivity.class, nextStarted());
		waitUntil("the profile", () -> !text(person, R.id.tv_user_nick).isEmpty());
		return person;
	}

	/** J46: from a quote strip the reader sees the writer's profile, follows and unfollows, as the server keeps it. */
	@Test
	public void followAndUnfollowTheWriter() throws Exception {
		User writer = register("13800000001", "secret1", "Writer");
		signIn("13800000002", "secret2", "Reader");
		publishIdea(writer, "<p>Dusk</p>", "", Collections.emptyList());
		String bookId = publishBook(writer, "Portrait", "", "", Arrays.asList(new QuoteInfo(writer.encryptId, "Writer", 3)), "one");

		UserDetailActivity person = openPerson(bookId);
		assertEquals("Writer", text(person, R.id.tv_user_nick));
		assertEquals("Portrait", text(person, R.id.tv_book_name));
		assertEquals(1, ((ListView) person.findViewById(R.id.lv_idea)).getAdapter().getCount());
		assertEquals(string(R.string.attention), text(person, R.id.tv_attention));
		click(person, R.id.tv_attention);
		waitUntil("following", () -> string(R.string.cancel_attention).equals(text(person, R.id.tv_attention)));
		UserDetailActivity again = openPerson(bookId);
		waitUntil("following on the server", () -> string(R.string.cancel_attention).equals(text(again, R.id.tv_attention)));

		click(again, R.id.tv_attention);
		waitUntil("not following", () -> string(R.string.attention).equals(text(again, R.id.tv_attention)));
		click(again, R.id.rl_book);
		assertEquals(bookId, ((Book) nextStarted().getSerializableExtra("book")).bookId);
	}

	/** J46: following fails, and says so, where the server refuses it: one's own profile. */
	@Test
	public void followingOneselfFails() throws Exception {
		User reader = signIn("13800000002", "secret2", "Reader");
		String bookId = publishBook(reader, "Self", "", "", Arrays.asList(new QuoteInfo(reader.encryptId, "Reader", 3)), "one");
		UserDetailActivity person = openPerson(bookId);
		click(person, R.id.tv_attention);
		waitToast(string(R.string.attention_fail));
		assertEquals(string(R.string.attention), text(person, R.id.tv_attention));
	}
}
