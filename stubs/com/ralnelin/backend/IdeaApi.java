// Stands in for the app's backend (ApiUrl.URL_DOMAIN): the Idea/* paths (a writer's ideas, HTML with images).
package com.ralnelin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class IdeaApi {

	static void register(Map<String, Req.Route> r, Store s) {

		// Any idea; a deleted one answers with isDel 1.
		r.put("/Idea/getContent", q -> q.ok(s.ideaJson(s.idea(q.need("idea_id", "灵感不存在")), s.user(q.p("encryptId")))));

		// All of the user's ideas, drafts and deleted ones too, last edited first.
		r.put("/Idea/getIdeaListByUser", q -> {
			Store.User u = s.me(q);
			List<Store.Idea> mine = new ArrayList<Store.Idea>();
			for (Store.Idea i : s.ideas.values())
				if (i.owner.equals(u.encryptId))
					mine.add(i);
			mine.sort((a, b) -> Long.compare(b.edit, a.edit));
			List<Object> list = new ArrayList<Object>();
			for (Store.Idea i : Store.page(mine, q))
				list.add(s.ideaJson(i, u));
			q.ok(list);
		});

		r.put("/Idea/ideaHistoryAdd", q -> {
			Store.User u = s.me(q);
			q.ok(s.ideaJson(save(s, q, u, false), u));
		});

		r.put("/Idea/ideaPublish", q -> {
			Store.User u = s.me(q);
			q.ok(s.ideaJson(save(s, q, u, true), u));
		});

		// The app sends the idea's id as book_id here.
		r.put("/Idea/editIdeaCopyright", q -> {
			Store.Idea i = s.ownIdea(s.me(q), q.need("book_id", "灵感不存在"));
			i.copyright = BookApi.copyright(q);
			i.edit = s.tick();
			q.ok("版权已修改");
		});

		r.put("/Idea/ideaDelete", q -> {
			Store.Idea i = s.ownIdea(s.me(q), q.need("idea_id", "灵感不存在"));
			i.del = 1;
			i.edit = s.tick();
			q.ok("删除成功");
		});
	}

	/** Creates (no idea_id) or updates the user's idea; publishing also sets publishStatus 1. */
	private static Store.Idea save(Store s, Req q, Store.User u, boolean publish) {
		Store.Idea i = q.has("idea_id") ? s.ownIdea(u, q.p("idea_id")) : null;
		String content = q.p("idea_content");
		int copyright = i == null ? -1 : i.copyright;
		if (publish) {
			if (Store.count(content) == 0 && !content.contains("<img"))
				throw new Req.Fail("请输入内容");
			copyright = BookApi.copyright(q);
		}
		List<Store.Quote> quotes = s.quotes(q.p("quote_ids"));
		List<String> images = new ArrayList<String>();
		try {
			if (q.has("image_list"))
				for (JsonElement e : JsonParser.parseString(q.p("image_list")).getAsJsonArray()) {
					JsonObject o = e.getAsJsonObject();
					if (o.has("imagesUrl") && !o.get("imagesUrl").isJsonNull())
						images.add(o.get("imagesUrl").getAsString());
				}
		} catch (RuntimeException e) {
			throw new Req.Fail("图片格式错误");
		}
		long now = s.tick();
		if (i == null) {
			i = new Store.Idea();
			i.id = s.id("I");
			i.num = s.ideas.size() + 1;
			i.owner = u.encryptId;
			i.add = now;
			s.ideas.put(i.id, i);
		}
		String text = content.replaceAll("<[^>]*>", "").trim();
		i.name = q.has("idea_name") ? q.p("idea_name") : text.substring(0, Math.min(8, text.length()));
		i.content = content;
		i.tags = q.p("tags");
		i.words = q.i("word_count", Store.count(content));
		i.copyright = copyright;
		i.quotes = quotes;
		i.images = images;
		i.edit = now;
		if (publish) {
			i.publish = 1;
			i.update = now;
		}
		return i;
	}
}
