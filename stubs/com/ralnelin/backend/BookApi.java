// Stands in for the app's backend (ApiUrl.URL_DOMAIN): the Book/* paths (a writer's books).
package com.ralnelin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BookApi {

	static void register(Map<String, Req.Route> r, Store s) {

		// Any book, drafts too; a deleted one answers with isDel 1.
		r.put("/Book/detail", q -> q.ok(s.bookJson(s.book(q.need("book_id", "作品不存在")), s.user(q.p("encryptId")), q.p("mid"))));

		// All of the user's books, drafts and deleted ones too, last edited first.
		r.put("/Book/getBookListByUser", q -> {
			Store.User u = s.me(q);
			List<Store.Book> mine = new ArrayList<Store.Book>();
			for (Store.Book b : s.books.values())
				if (b.owner.equals(u.encryptId))
					mine.add(b);
			mine.sort((a, b) -> Long.compare(b.edit, a.edit));
			List<Object> list = new ArrayList<Object>();
			for (Store.Book b : Store.page(mine, q))
				list.add(s.bookJson(b, u, q.p("mid")));
			q.ok(list);
		});

		r.put("/Book/bookHistoryAdd", q -> {
			Store.User u = s.me(q);
			q.ok(s.bookJson(save(s, q, u, false), u, q.p("mid")));
		});

		r.put("/Book/bookPublish", q -> {
			Store.User u = s.me(q);
			q.ok(s.bookJson(save(s, q, u, true), u, q.p("mid")));
		});

		r.put("/Book/editBookCopyright", q -> {
			Store.Book b = s.ownBook(s.me(q), q.need("book_id", "作品不存在"));
			b.copyright = copyright(q);
			b.edit = s.tick();
			q.ok("版权已修改");
		});

		r.put("/Book/bookDelete", q -> {
			Store.Book b = s.ownBook(s.me(q), q.need("book_id", "作品不存在"));
			b.del = 1;
			b.edit = s.tick();
			q.ok("删除成功");
		});
	}

	/** Creates (no book_id) or updates the user's book; publishing also sets publishStatus 1. */
	private static Store.Book save(Store s, Req q, Store.User u, boolean publish) {
		Store.Book b = q.has("book_id") ? s.ownBook(u, q.p("book_id")) : null;
		int copyright = q.i("copyright", -1);
		if (publish) {
			q.need("book_name", "请输入书名");
			copyright = copyright(q);
		}
		List<Store.Quote> quotes = s.quotes(q.p("quote_ids"));
		long now = s.tick();
		if (b == null) {
			b = new Store.Book();
			b.id = s.id("B");
			b.owner = u.encryptId;
			b.add = now;
			s.books.put(b.id, b);
		}
		b.name = q.p("book_name").trim();
		b.detail = q.p("book_detail");
		b.tags = q.p("tags");
		b.copyright = copyright;
		b.quotes = quotes;
		b.mid = q.p("mid");
		b.edit = now;
		if (publish) {
			b.publish = 1;
			b.update = now;
		}
		return b;
	}

	/** copyright: 0 original public, 1 original private, 2 reshipment public. */
	static int copyright(Req q) {
		int c = q.i("copyright", -1);
		if (c < 0 || c > 2)
			throw new Req.Fail("请选择版权");
		return c;
	}
}
