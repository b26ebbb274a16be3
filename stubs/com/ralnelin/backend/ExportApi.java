// Stands in for the app's backend (ApiUrl.URL_DOMAIN): the QrExport/* paths (a book handed to the page whose QR code was scanned).
package com.ralnelin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ExportApi {

	static void register(Map<String, Req.Route> r, Store s) {

		// rand is the text of the scanned QR code; the page showing it fetches the book by it.
		r.put("/QrExport/exportData", q -> {
			Store.User u = s.me(q);
			Store.Book b = s.ownBook(u, q.need("book_id", "作品不存在"));
			Store.Export e = new Store.Export();
			e.rand = q.need("rand", "二维码无效");
			e.user = u.encryptId;
			e.bookId = b.id;
			e.add = s.tick();
			s.exports.put(e.rand, e);
			q.ok("导出成功");
		});

		// What the page behind the QR code gets: the book and all its chapters with their text.
		r.put("/QrExport/getData", q -> {
			Store.Export e = s.exports.get(q.p("rand"));
			if (e == null)
				throw new Req.Fail("暂无导出");
			Store.Book b = s.book(e.bookId);
			List<Object> chapters = new ArrayList<Object>();
			for (Store.Chapter c : Store.chapters(b, false))
				chapters.add(Store.map("menuId", String.valueOf(c.id), "menuName", c.name, "menuContent", c.content));
			q.ok(Store.map("bookName", b.name, "detail", b.detail, "nickName", s.nick(b.owner), "exportTime", Store.time(e.add),
					"menus", chapters));
		});
	}
}
