// Stands in for the app's backend (ApiUrl.URL_DOMAIN): the Menu/* paths (chapters of a book).
package com.ralnelin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chapter ids are numbers below 10000 rising per book (1, 2, 3, ...), never reused; the app
 * keeps ids from 10000 up for chapters it has not uploaded yet.
 */
final class MenuApi {

	static void register(Map<String, Req.Route> r, Store s) {

		// Published chapters, or with is_draft=1 all of them, by id; no published chapter is a failure.
		r.put("/Menu/getDirectoryList", q -> {
			Store.Book b = s.book(q.need("book_id", "作品不存在"));
			if (b.del == 1)
				throw new Req.Fail("作品已删除");
			boolean drafts = q.p("is_draft").equals("1");
			List<Object> list = new ArrayList<Object>();
			for (Store.Chapter c : Store.chapters(b, !drafts))
				list.add(s.menuJson(c));
			if (list.isEmpty() && !drafts)
				throw new Req.Fail("暂无章节");
			q.ok(list);
		});

		// The chapter text as stored; a draft only for its author.
		r.put("/Menu/getContent", q -> {
			Store.Book b = s.book(q.need("book_id", "作品不存在"));
			Store.Chapter c = chapter(b, q.p("menu_id"));
			if (b.del == 1 || c.publish != 1 && !b.owner.equals(q.p("encryptId")))
				throw new Req.Fail("章节不存在");
			q.ok(c.content);
		});

		r.put("/Menu/menuHistoryAdd", q -> q.ok(s.menuJson(save(s, q, false))));

		r.put("/Menu/menuPublish", q -> q.ok(s.menuJson(save(s, q, true))));

		r.put("/Menu/menuDelete", q -> {
			Store.Book b = s.ownBook(s.me(q), q.need("book_id", "作品不存在"));
			chapter(b, q.p("menu_id")).del = 1;
			b.edit = s.tick();
			q.ok("章节已删除");
		});
	}

	/** A chapter of the book that is not deleted. */
	private static Store.Chapter chapter(Store.Book b, String menuId) {
		for (Store.Chapter c : b.chapters)
			if (String.valueOf(c.id).equals(menuId.trim()) && c.del == 0)
				return c;
		throw new Req.Fail("章节不存在");
	}

	/**
	 * Creates (no menu_id) or updates a chapter of the user's book. Publishing sets publishStatus
	 * 1 only when the book is published; otherwise the chapter stays a draft.
	 */
	private static Store.Chapter save(Store s, Req q, boolean publish) {
		Store.Book b = s.ownBook(s.me(q), q.need("book_id", "作品不存在"));
		Store.Chapter c;
		long now = s.tick();
		if (q.has("menu_id")) {
			c = chapter(b, q.p("menu_id"));
		} else {
			if (b.nextMenu >= 10000)
				throw new Req.Fail("章节数量已达上限");
			c = new Store.Chapter();
			c.id = b.nextMenu++;
			c.bookId = b.id;
			c.add = now;
			b.chapters.add(c);
		}
		c.name = q.p("menu_name");
		c.content = q.p("menu_content");
		c.words = q.i("word_count", Store.count(c.content));
		c.edit = now;
		if (publish && b.publish == 1) {
			c.publish = 1;
			b.update = now;
		}
		b.mid = q.p("mid");
		b.edit = now;
		return c;
	}
}
