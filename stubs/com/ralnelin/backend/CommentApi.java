// Stands in for the app's backend (ApiUrl.URL_DOMAIN): the Comment/* paths (comments on a book or idea).
package com.ralnelin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CommentApi {

	static void register(Map<String, Req.Route> r, Store s) {

		// Comments on rid (rid_type 0 book, 1 idea), newest first, paged.
		r.put("/Comment/commentList", q -> {
			List<Store.Comment> found = new ArrayList<Store.Comment>();
			for (Store.Comment c : s.comments)
				if (c.rid.equals(q.p("rid")) && c.ridType == q.i("rid_type", 0))
					found.add(0, c);
			List<Object> list = new ArrayList<Object>();
			int floor = found.size();
			for (Store.Comment c : Store.page(found, q))
				list.add(Store.map("commentId", c.id, "bookId", c.rid, "type", c.ridType, "content", c.content,
						"userId", c.user, "userName", s.nick(c.user), "avatar", s.face(c.user),
						"commentTime", Store.time(c.add), "floor", floor - found.indexOf(c)));
			q.ok(list);
		});
	}
}
