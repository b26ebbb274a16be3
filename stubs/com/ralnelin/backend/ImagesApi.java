// Stands in for the app's backend (ApiUrl.URL_DOMAIN): the Images/* paths (uploaded pictures, served back) and BookInf/ImgSizeWifi.
package com.ralnelin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ImagesApi {

	static void register(Map<String, Req.Route> r, Store s) {

		r.put("/Images/uploadImages", q -> {
			Store.User u = s.me(q);
			Req.Upload f = q.files.get("images");
			if (f == null || f.data.length == 0)
				throw new Req.Fail("请选择图片");
			q.ok(json(s, save(s, u, f, false)));
		});

		// The user's pictures (avatars aside), newest first.
		r.put("/Images/personalImagesList", q -> {
			Store.User u = s.me(q);
			List<Object> list = new ArrayList<Object>();
			for (Store.Image img : s.images.values())
				if (img.owner.equals(u.encryptId) && !img.avatar && !img.del)
					list.add(0, json(s, img));
			q.ok(list);
		});

		r.put("/Images/personalImagesDel", q -> {
			Store.User u = s.me(q);
			Store.Image img = s.images.get(q.p("id"));
			if (img == null || img.del || img.avatar || !img.owner.equals(u.encryptId))
				throw new Req.Fail("图片不存在");
			img.del = true;
			q.ok("图片已删除");
		});

		// The bytes of a stored picture (at the URL imageUrl gives).
		r.put("/Images/show", q -> {
			Store.Image img = s.images.get(q.p("id"));
			if (img == null) {
				q.send(404, "text/plain", new byte[0]);
				return;
			}
			String name = img.fileName.toLowerCase();
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
					: name.endsWith(".webp") ? "image/webp" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
					: "application/octet-stream";
			q.send(200, type, img.data);
		});

		// Pictures are served as uploaded, whatever the network.
		r.put("/BookInf/ImgSizeWifi", q -> q.ok(Store.map("isChange", false, "size", "")));
	}

	static Store.Image save(Store s, Store.User u, Req.Upload f, boolean avatar) {
		Store.Image img = new Store.Image();
		img.id = s.id("P");
		img.owner = u.encryptId;
		img.fileName = f.fileName;
		img.data = f.data;
		img.avatar = avatar;
		img.add = s.tick();
		s.images.put(img.id, img);
		return img;
	}

	private static Map<String, Object> json(Store s, Store.Image img) {
		return Store.map("id", img.id, "imagesUrl", s.imageUrl(img), "addTime", Store.time(img.add));
	}
}
