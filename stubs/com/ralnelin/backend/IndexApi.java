// Stands in for the app's backend (ApiUrl.URL_DOMAIN): the Index/* paths (home feed, last work, help page, share pages).
package com.ralnelin.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class IndexApi {

	static void register(Map<String, Req.Route> r, Store s) {

		// Published books and ideas of everyone, last updated first, paged.
		r.put("/Index/hot", q -> {
			List<Object[]> works = new ArrayList<Object[]>();
			for (Store.Book b : s.books.values())
				if (b.publish == 1 && b.del == 0)
					works.add(new Object[] { b.update, b });
			for (Store.Idea i : s.ideas.values())
				if (i.publish == 1 && i.del == 0)
					works.add(new Object[] { i.update, i });
			works.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
			int index = (Math.max(1, q.i("pn", 1)) - 1) * Math.max(1, q.i("ps", 10));
			List<Object> list = new ArrayList<Object>();
			for (Object[] w : Store.page(works, q))
				list.add(hot(s, w[1], index++));
			q.ok(list);
		});

		// Name of the user's last edited book or idea.
		r.put("/Index/getLastProduceInfo", q -> {
			Store.User u = s.me(q);
			String name = null;
			long edit = 0;
			for (Store.Book b : s.books.values())
				if (b.owner.equals(u.encryptId) && b.del == 0 && b.edit > edit) {
					edit = b.edit;
					name = b.name;
				}
			for (Store.Idea i : s.ideas.values())
				if (i.owner.equals(u.encryptId) && i.del == 0 && i.edit > edit) {
					edit = i.edit;
					name = i.name;
				}
			if (name == null)
				throw new Req.Fail("暂无作品");
			q.ok(name.isEmpty() ? "未命名" : name);
		});

		r.put("/Index/helpCenter", q -> html(q, "帮助中心",
				"<h3>如何创作？</h3><p>在首页“我的作品”中新建小说或灵感，编辑内容会自动备份，选择版权后即可发表。</p>"
						+ "<h3>如何收藏？</h3><p>在作品详情页点击收藏，或在灵感中选中文字收藏片段，可在“我的收藏”中查看。</p>"
						+ "<h3>如何签到？</h3><p>在首页签到页每天签到一次，可查看签到天数和排名。</p>"
						+ "<h3>忘记密码？</h3><p>在登录页点击“忘记密码”，通过手机验证码重置。</p>"
						+ "<h3>意见反馈</h3><p>在“我的”页面进入意见反馈，我们会尽快回复。</p>"));

		// The page a shared link opens: a book, an idea (each with a link into the app), or a user's sign-in result.
		r.put("/Index/share", q -> {
			StringBuilder b = new StringBuilder();
			String title;
			if (q.has("book_id")) {
				Store.Book book = s.book(q.p("book_id"));
				if (book.del == 1 || book.publish != 1)
					throw new Req.Fail("作品不存在");
				title = book.name;
				b.append("<p>作者：").append(esc(s.nick(book.owner))).append("</p><p>").append(esc(book.detail)).append("</p>");
				for (Store.Chapter c : Store.chapters(book, true))
					b.append("<h3>").append(esc(c.name)).append("</h3><p>").append(esc(c.content)).append("</p>");
				b.append(appLink(book.id, 1));
			} else if (q.has("idea_id")) {
				Store.Idea idea = s.idea(q.p("idea_id"));
				if (idea.del == 1 || idea.publish != 1)
					throw new Req.Fail("灵感不存在");
				title = idea.name;
				b.append("<p>作者：").append(esc(s.nick(idea.owner))).append("</p>").append(idea.content);
				b.append(appLink(idea.id, 2));
			} else {
				Store.User u = s.me(q);
				title = u.nickName;
				b.append("<p>已签到 ").append(s.signDays(u.encryptId)).append(" 天，创作 ").append(s.words(u)).append(" 字</p>");
			}
			html(q, esc(title), b.toString());
		});
	}

	private static Map<String, Object> hot(Store s, Object work, int index) {
		if (work instanceof Store.Book) {
			Store.Book b = (Store.Book) work;
			Store.Chapter last = Store.lastPublished(b);
			return Store.map("type", 1, "worksId", b.id, "worksContent", last == null ? b.detail : last.content, "bookName", b.name,
					"quoteName", b.quotes.isEmpty() ? "" : b.quotes.get(0).quoteName, "tags", b.tags, "tag", b.tags.split("[,，]")[0],
					"quoteCount", String.valueOf(b.quotes.size()), "bequotedCount", String.valueOf(s.bequoted(b.id, 1).size()),
					"commentCount", String.valueOf(s.commentCount(0, b.id)), "faceImg", s.face(b.owner), "nickName", s.nick(b.owner),
					"encryptId", b.owner, "updateTime", Store.time(b.update), "addTime", Store.time(b.add), "colorArrayIndex", index % 3);
		}
		Store.Idea i = (Store.Idea) work;
		return Store.map("type", 2, "worksId", i.id, "worksContent", i.content, "bookName", i.name,
				"quoteName", i.quotes.isEmpty() ? "" : i.quotes.get(0).quoteName, "tags", i.tags, "tag", i.tags.split("[,，]")[0],
				"quoteCount", String.valueOf(i.quotes.size()), "bequotedCount", String.valueOf(s.bequoted(i.id, 2).size()),
				"commentCount", String.valueOf(s.commentCount(1, i.id)), "faceImg", s.face(i.owner), "nickName", s.nick(i.owner),
				"encryptId", i.owner, "updateTime", Store.time(i.update), "addTime", Store.time(i.add), "colorArrayIndex", index % 3);
	}

	/** The page's "open in the app" link: the VIEW URI ShareReadActivity reads (type 1 a book, 2 an idea). */
	private static String appLink(String id, int type) {
		return "<p><a href=\"jimihua://share?shareId=" + id + "&amp;shareType=" + type + "\">在APP中打开</a></p>";
	}

	private static void html(Req q, String title, String body) throws java.io.IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
		q.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}
}
