// Stands in for the app's backend (ApiUrl.URL_DOMAIN): the Collect/* paths (collected books and collected passages).
package com.ralnelin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** dataType 1 is a book, 2 an idea. */
final class CollectApi {

	static void register(Map<String, Req.Route> r, Store s) {

		r.put("/Collect/bookCollectAdd", q -> {
			Store.User u = s.me(q);
			Store.Book b = liveBook(s, q.p("book_id"));
			if (findBook(s, u, b.id) == null) {
				Store.Collect c = new Store.Collect();
				c.id = s.id("C");
				c.user = u.encryptId;
				c.dataType = 1;
				c.dataId = b.id;
				c.add = s.tick();
				s.collects.add(c);
			}
			q.ok(s.bookJson(b, u, q.p("mid")));
		});

		r.put("/Collect/bookCollectDel", q -> {
			Store.User u = s.me(q);
			Store.Book b = s.book(q.need("book_id", "作品不存在"));
			s.collects.remove(findBook(s, u, b.id));
			q.ok(s.bookJson(b, u, q.p("mid")));
		});

		// A passage of an idea (2) or book (1); the same passage twice is one row.
		r.put("/Collect/dataCollectAdd", q -> {
			Store.User u = s.me(q);
			int type = q.i("data_type", 0);
			String id = q.need("data_id", "作品不存在");
			if (type == 1)
				liveBook(s, id);
			else if (type != 2)
				throw new Req.Fail("收藏类型错误");
			else if (s.idea(id).del == 1)
				throw new Req.Fail("灵感已删除");
			Store.Collect found = null;
			for (Store.Collect c : s.collects)
				if (c.data && c.user.equals(u.encryptId) && c.dataType == type && c.dataId.equals(id)
						&& c.content.equals(q.p("content")) && c.location.equals(q.p("content_location")))
					found = c;
			if (found == null) {
				Store.Collect c = new Store.Collect();
				c.id = s.id("C");
				c.user = u.encryptId;
				c.data = true;
				c.dataType = type;
				c.dataId = id;
				c.content = q.p("content");
				c.location = q.p("content_location");
				c.add = s.tick();
				s.collects.add(c);
			}
			q.ok(type == 2 ? s.ideaJson(s.idea(id), u) : s.bookJson(s.book(id), u, q.p("mid")));
		});

		r.put("/Collect/getBookCollectList", q -> q.ok(list(s, q, s.me(q), false)));

		r.put("/Collect/getDataCollectList", q -> q.ok(list(s, q, s.me(q), true)));

		// Collection rows by their ids, comma separated.
		r.put("/Collect/getInfoByQuoteIds", q -> {
			List<Object> list = new ArrayList<Object>();
			for (String id : q.p("quote_ids").split("[,，\\s\\[\\]\"]+"))
				for (Store.Collect c : s.collects)
					if (c.id.equals(id) && json(s, c) != null)
						list.add(json(s, c));
			q.ok(list);
		});

		r.put("/Collect/updateDataContent", q -> {
			Store.User u = s.me(q);
			for (Store.Collect c : s.collects)
				if (c.id.equals(q.p("id")) && c.user.equals(u.encryptId) && json(s, c) != null) {
					q.ok(json(s, c));
					return;
				}
			throw new Req.Fail("收藏不存在");
		});
	}

	private static Store.Book liveBook(Store s, String id) {
		Store.Book b = s.book(id);
		if (b.del == 1)
			throw new Req.Fail("作品已删除");
		return b;
	}

	private static Store.Collect findBook(Store s, Store.User u, String bookId) {
		for (Store.Collect c : s.collects)
			if (!c.data && c.user.equals(u.encryptId) && c.dataId.equals(bookId))
				return c;
		return null;
	}

	/** The user's collected books (data false) or passages (data true), newest first, paged. */
	private static List<Object> list(Store s, Req q, Store.User u, boolean data) {
		List<Store.Collect> mine = new ArrayList<Store.Collect>();
		for (Store.Collect c : s.collects)
			if (c.data == data && c.user.equals(u.encryptId) && json(s, c) != null)
				mine.add(0, c);
		List<Object> list = new ArrayList<Object>();
		for (Store.Collect c : Store.page(mine, q))
			list.add(json(s, c));
		return list;
	}

	/** A collection row as BookCollect, or null when its work is gone. */
	private static Map<String, Object> json(Store s, Store.Collect c) {
		Map<String, Object> m = Store.map("id", c.id, "dataType", c.dataType, "dataId", c.dataId, "addTime", Store.time(c.add));
		if (c.dataType == 1) {
			Store.Book b = s.books.get(c.dataId);
			if (b == null || b.del == 1)
				return null;
			Store.Chapter last = Store.lastPublished(b);
			m.putAll(Store.map("bookId", b.id, "bookName", b.name, "detail", b.detail, "content", c.data ? c.content : b.detail,
					"newMenuContent", last == null ? "" : last.content, "updateStatus", b.update > c.add ? 2 : 1,
					"updateTime", Store.time(b.update), "editTime", Store.time(b.edit), "encryptId", b.owner));
		} else {
			Store.Idea i = s.ideas.get(c.dataId);
			if (i == null || i.del == 1)
				return null;
			m.putAll(Store.map("ideaName", i.name, "content", c.content, "newMenuContent", "", "updateTime", Store.time(i.update),
					"editTime", Store.time(i.edit), "encryptId", i.owner));
		}
		m.put("nickName", s.nick((String) m.get("encryptId")));
		m.put("avatar", s.face((String) m.get("encryptId")));
		return m;
	}
}
