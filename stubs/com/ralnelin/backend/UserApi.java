// Stands in for the app's backend (ApiUrl.URL_DOMAIN): the User/* paths (accounts, profile, follows, daily sign-in).
package com.ralnelin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class UserApi {

	/** A checking code stays valid for 30 minutes. */
	private static final long CODE_LIFE = 30 * 60 * 1000L;

	static void register(Map<String, Req.Route> r, Store s) {

		// type 1 register, type 2 reset password; the code goes by SMS (read it with lastCode).
		r.put("/User/sendCode", q -> {
			String phone = q.need("mobile", "请输入手机号");
			int type = q.i("type", 0);
			if (!phone.matches("\\d{5,15}"))
				throw new Req.Fail("手机号格式不正确");
			if (type == 1 && s.byPhone(phone) != null)
				throw new Req.Fail("该手机号已注册");
			if (type == 2 && s.byPhone(phone) == null)
				throw new Req.Fail("该手机号未注册");
			if (type != 1 && type != 2)
				throw new Req.Fail("验证码类型错误");
			Store.Code c = new Store.Code();
			c.code = String.format("%06d", s.random.nextInt(1000000));
			c.expires = s.tick() + CODE_LIFE;
			s.codes.put(phone + "/" + type, c);
			s.lastCodes.put(phone, c.code);
			q.ok("验证码已发送至" + phone);
		});

		r.put("/User/register", q -> {
			String phone = q.need("user_name", "请输入手机号");
			String password = q.need("pass_word", "请输入密码");
			String nick = q.need("nick_name", "请输入昵称");
			useCode(s, phone, 1, q.p("code"));
			if (s.byPhone(phone) != null)
				throw new Req.Fail("该手机号已注册");
			Store.User u = s.newUser();
			u.phone = phone;
			u.password = password;
			u.nickName = nick;
			q.ok(s.userJson(u));
		});

		r.put("/User/login", q -> {
			Store.User u = s.byPhone(q.need("user_name", "请输入手机号"));
			if (u == null)
				throw new Req.Fail("该用户不存在");
			if (!u.password.equals(q.p("pass_word")))
				throw new Req.Fail("密码错误");
			q.ok(s.userJson(u));
		});

		// QQ (register_type 1) or Weibo (2) account, found or made by its open id.
		r.put("/User/qqLogin", q -> {
			String openId = q.need("openid", "授权失败");
			int type = q.i("register_type", 0);
			if (type != 1 && type != 2)
				throw new Req.Fail("登录类型错误");
			Store.User u = null;
			for (Store.User x : s.users.values())
				if (x.registerType == type && openId.equals(x.openId))
					u = x;
			if (u == null) {
				u = s.newUser();
				u.registerType = type;
				u.openId = openId;
				u.nickName = q.p("nick_name");
				u.avatar = q.p("face_img");
				String sex = q.p("sex");
				u.sex = sex.equals("男") || sex.equals("m") ? 1 : sex.equals("女") || sex.equals("f") ? 2 : 0;
			}
			q.ok(s.userJson(u));
		});

		r.put("/User/findPassWord", q -> {
			String phone = q.need("user_name", "请输入手机号");
			Store.User u = s.byPhone(phone);
			if (u == null)
				throw new Req.Fail("该手机号未注册");
			String password = q.need("pass_word", "请输入新密码");
			useCode(s, phone, 2, q.p("code"));
			u.password = password;
			q.ok("密码已重置");
		});

		// Always answers, with empty lists for an unknown user.
		r.put("/User/userDetail", q -> q.ok(s.userDetailJson(s.user(q.p("other_encryptId")), s.user(q.p("encryptId")), q.p("mid"))));

		r.put("/User/editNickName", q -> {
			Store.User u = s.me(q);
			u.nickName = q.need("nick_name", "请输入昵称");
			q.ok(s.userJson(u));
		});

		r.put("/User/editPassWord", q -> {
			Store.User u = s.me(q);
			if (!u.password.equals(q.p("pass_word")))
				throw new Req.Fail("原密码错误");
			u.password = q.need("new_pass_word", "请输入新密码");
			q.ok("密码修改成功");
		});

		r.put("/User/editFaceImg", q -> {
			Store.User u = s.me(q);
			Req.Upload f = q.files.get("face_img");
			if (f == null || f.data.length == 0)
				throw new Req.Fail("请选择头像");
			u.avatar = s.imageUrl(ImagesApi.save(s, u, f, true));
			q.ok(s.userJson(u));
		});

		r.put("/User/editSex", q -> {
			Store.User u = s.me(q);
			int sex = q.i("sex", 0);
			if (sex != 1 && sex != 2)
				throw new Req.Fail("性别错误");
			u.sex = sex;
			q.ok(s.userJson(u));
		});

		r.put("/User/attentionAdd", q -> {
			Store.User u = s.me(q);
			Store.User other = other(s, q, u);
			u.follows.add(other.encryptId);
			q.ok(s.userDetailJson(other, u, q.p("mid")));
		});

		r.put("/User/attentionCancel", q -> {
			Store.User u = s.me(q);
			Store.User other = other(s, q, u);
			u.follows.remove(other.encryptId);
			q.ok(s.userDetailJson(other, u, q.p("mid")));
		});

		// Signs in for today once; later calls the same day answer the same state.
		r.put("/User/signIn", q -> {
			Store.User u = s.me(q);
			if (!signedToday(s, u)) {
				Store.Sign sign = new Store.Sign();
				sign.user = u.encryptId;
				sign.day = Store.day(System.currentTimeMillis());
				s.signs.add(sign);
			}
			q.ok(signMsg(s, u));
		});

		r.put("/User/getSignMsg", q -> q.ok(signMsg(s, s.me(q))));

		// Days signed, words written, share of other users with fewer days, top three signers.
		r.put("/User/signRank", q -> {
			Store.User u = s.me(q);
			int days = s.signDays(u.encryptId);
			int others = 0, beaten = 0;
			List<Store.User> top = new ArrayList<Store.User>();
			for (Store.User x : s.users.values()) {
				if (x != u) {
					others++;
					if (s.signDays(x.encryptId) < days)
						beaten++;
				}
				if (s.signDays(x.encryptId) > 0)
					top.add(x);
			}
			top.sort((a, b) -> s.signDays(b.encryptId) - s.signDays(a.encryptId));
			List<Object> rank = new ArrayList<Object>();
			for (Store.User x : top.subList(0, Math.min(3, top.size())))
				rank.add(Store.map("nickName", x.nickName, "faceImg", x.avatar, "encryptId", x.encryptId));
			q.ok(Store.map("signDay", String.valueOf(days), "wordCount", String.valueOf(s.words(u)),
					"percent", String.valueOf(others == 0 ? 0 : beaten * 100 / others),
					"title", days >= 30 ? "资深作者" : days >= 7 ? "勤奋作者" : "新晋作者",
					"shareUrl", s.base + "Index/share?encryptId=" + u.encryptId, "rank", rank));
		});
	}

	/** Checks the latest unexpired code of the type sent to the phone, then uses it up. */
	private static void useCode(Store s, String phone, int type, String code) {
		Store.Code c = s.codes.get(phone + "/" + type);
		if (code.isEmpty())
			throw new Req.Fail("请输入验证码");
		if (c == null || !c.code.equals(code.trim()))
			throw new Req.Fail("验证码错误");
		if (c.expires < System.currentTimeMillis())
			throw new Req.Fail("验证码已过期");
		s.codes.remove(phone + "/" + type);
	}

	private static Store.User other(Store s, Req q, Store.User me) {
		Store.User other = s.user(q.p("other_encryptId"));
		if (other == null)
			throw new Req.Fail("该用户不存在");
		if (other == me)
			throw new Req.Fail("不能关注自己");
		return other;
	}

	private static boolean signedToday(Store s, Store.User u) {
		String today = Store.day(System.currentTimeMillis());
		for (Store.Sign sign : s.signs)
			if (sign.user.equals(u.encryptId) && sign.day.equals(today))
				return true;
		return false;
	}

	private static Map<String, Object> signMsg(Store s, Store.User u) {
		return Store.map("signStatus", signedToday(s, u) ? 1 : 0, "signCount", String.valueOf(s.signDays(u.encryptId)),
				"wordCount", String.valueOf(s.words(u)));
	}
}
