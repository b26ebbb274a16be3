// Stands in for the app's backend (ApiUrl.URL_DOMAIN): the Feedback/* paths (a user's thread with the team) and "XXX" (reports).
package com.ralnelin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** type 1 is the user's own message, type 2 a reply from the team (BackendServer.replyFeedback). */
final class FeedbackApi {

	static void register(Map<String, Req.Route> r, Store s) {

		r.put("/Feedback/feedbackAdd", q -> {
			Store.Feedback f = new Store.Feedback();
			f.user = s.me(q).encryptId;
			f.type = 1;
			f.content = q.need("content", "请输入反馈内容");
			f.add = s.tick();
			s.feedbacks.add(f);
			q.ok("反馈成功");
		});

		// The whole thread, oldest first; the replies in it count as read from now on.
		r.put("/Feedback/feedbackList", q -> {
			Store.User u = s.me(q);
			List<Object> list = new ArrayList<Object>();
			for (Store.Feedback f : s.feedbacks)
				if (f.user.equals(u.encryptId)) {
					f.read = true;
					list.add(Store.map("type", f.type, "avatar", f.type == 1 ? u.avatar : "", "add_time", Store.time(f.add),
							"content", f.content));
				}
			q.ok(list);
		});

		// Succeeds only while a reply is unread.
		r.put("/Feedback/replyAlert", q -> {
			Store.User u = s.me(q);
			for (Store.Feedback f : s.feedbacks)
				if (f.user.equals(u.encryptId) && f.type == 2 && !f.read) {
					q.ok("您有新的反馈回复");
					return;
				}
			q.fail("暂无新回复");
		});

		// A report from the reader: who reports and the reason picked (type 0 to 3).
		r.put("/XXX", q -> {
			Store.Report rep = new Store.Report();
			Store.User u = s.user(q.p("encryptId"));
			rep.user = u == null ? "" : u.encryptId;
			rep.type = q.i("type", -1);
			rep.add = s.tick();
			s.reports.add(rep);
			q.ok("举报成功");
		});
	}
}
