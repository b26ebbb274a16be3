// Stands in for the app's backend (ApiUrl.URL_DOMAIN): everything the server holds, in memory, and the JSON it answers with.
package com.ralnelin.backend;

import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users are keyed by the encryptId the app sends with each call. Times are kept as increasing
 * milliseconds, so "newest first" holds within one second, and shown as "yyyy-MM-dd HH:mm:ss"
 * in the local time zone. Books and ideas are deleted softly (isDel 1) so that the app's list
 * syncs learn of it.
 */
final class Store {

	static final class User {
		/** password is sent back as User.password for the app's automatic re-login. */
		String encryptId, phone = "", password = "", nickName = "", avatar = "", openId;
		int uid, sex, registerType;
		/** encryptIds this user follows. */
		final Set<String> follows = new LinkedHashSet<String>();
	}

	static final class Quote {
		String quoteId, quoteName;
		int dataType;
	}

	static final class Book {
		String id, owner, name = "", detail = "", tags = "", mid = "";
		int copyright = -1, publish, del, nextMenu = 1;
		/** checkStatus: 2 once the site shields it (BackendServer.shield). */
		int check;
		List<Quote> quotes = new ArrayList<Quote>();
		long add, edit, update;
		/** In id order, deleted ones included. */
		final List<Chapter> chapters = new ArrayList<Chapter>();
	}

	static final class Chapter {
		int id, words, publish, del;
		String bookId, name = "", content = "";
		long add, edit;
	}

	static final class Idea {
		String id, owner, name = "", content = "", tags = "";
		int num, words, copyright = -1, publish, del, check;
		List<Quote> quotes = new ArrayList<Quote>();
		List<String> images = new ArrayList<String>();
		long add, edit, update;
	}

	static final class Image {
		String id, owner, fileName;
		byte[] data;
		long add;
		boolean avatar, del;
	}

	/** A collected book (data false) or a collected passage of a book or idea (data true). */
	static final class Collect {
		String id, user, dataId, content = "", location = "";
		boolean data;
		int dataType;
		long add;
	}

	static final class Feedback {
		String user, content;
		int type;
		long add;
		boolean read;
	}

	static final class Comment {
		int id, ridType;
		String rid, user, content;
		long add;
	}

	static final class Sign {
		String user, day;
	}

	static final class Export {
		String rand, user, bookId;
		long add;
	}

	static final class Report {
		String user;
		int type;
		long add;
	}

	static final class Code {
		String code;
		long expires;
	}

	static final class Version {
		int code;
		String name, log;
		byte[] apk;
	}

	/** Base URL of the server, e.g. "http://127.0.0.1:8080/". */
	String base = "";
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Book> books = new LinkedHashMap<String, Book>();
	final Map<String, Idea> ideas = new LinkedHashMap<String, Idea>();
	final Map<String, Image> images = new LinkedHashMap<String, Image>();
	final List<Collect> collects = new ArrayList<Collect>();
	final List<Feedback> feedbacks = new ArrayList<Feedback>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Sign> signs = new ArrayList<Sign>();
	final Map<String, Export> exports = new LinkedHashMap<String, Export>();
	final List<Report> reports = new ArrayList<Report>();
	/** Checking codes keyed by phone + "/" + type; lastCodes by phone alone. */
	final Map<String, Code> codes = new HashMap<String, Code>();
	final Map<String, String> lastCodes = new HashMap<String, String>();
	/** A newer app version set by a test, or null. */
	Version version;

	final SecureRandom random = new SecureRandom();
	private long lastTick;
	private int seq;

	/** The server holds from its start the team's idea that the Produce tab's banner opens (id "27020"). */
	Store() {
		User team = newUser();
		team.nickName = "Jimihua 团队";
		Idea i = new Idea();
		i.id = "27020";
		i.num = 1;
		i.owner = team.encryptId;
		i.name = "写下你的第一个故事";
		i.content = "<p>灵感随手记，小说随时写。在“我的作品”中新建小说或灵感，写好后选择版权即可发表。</p>";
		i.tags = "官方";
		i.words = count(i.content);
		i.copyright = 0;
		i.publish = 1;
		i.add = i.edit = i.update = tick();
		ideas.put(i.id, i);
	}

	/** Now, in milliseconds, always later than the previous call. */
	long tick() {
		lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
		return lastTick;
	}

	/** A new alphanumeric id, e.g. "B12". */
	String id(String prefix) {
		return prefix + (++seq);
	}

	static String time(long t) {
		return t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static String day(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	/** Words of a text: its characters other than blanks and HTML tags. */
	static int count(String text) {
		return text.replaceAll("<[^>]*>", "").replaceAll("\\s", "").length();
	}

	// ---- lookups -------------------------------------------------------------------------

	User user(String encryptId) {
		return encryptId == null ? null : users.get(encryptId);
	}

	/** The requesting user, from the encryptId param. */
	User me(Req q) {
		User u = user(q.p("encryptId"));
		if (u == null)
			throw new Req.Fail("请先登录");
		return u;
	}

	User byPhone(String phone) {
		for (User u : users.values())
			if (u.registerType == 0 && u.phone.equals(phone))
				return u;
		return null;
	}

	User newUser() {
		User u = new User();
		byte[] b = new byte[8];
		random.nextBytes(b);
		StringBuilder id = new StringBuilder();
		for (byte x : b)
			id.append(String.format("%02x", x));
		u.encryptId = id.toString();
		u.uid = users.size() + 1;
		users.put(u.encryptId, u);
		return u;
	}

	Book book(String id) {
		Book b = books.get(id);
		if (b == null)
			throw new Req.Fail("作品不存在");
		return b;
	}

	/** A book of the user that is not deleted. */
	Book ownBook(User u, String id) {
		Book b = book(id);
		if (!b.owner.equals(u.encryptId))
			throw new Req.Fail("无权操作该作品");
		if (b.del == 1)
			throw new Req.Fail("作品已删除");
		return b;
	}

	Idea idea(String id) {
		Idea i = ideas.get(id);
		if (i == null)
			throw new Req.Fail("灵感不存在");
		return i;
	}

	Idea ownIdea(User u, String id) {
		Idea i = idea(id);
		if (!i.owner.equals(u.encryptId))
			throw new Req.Fail("无权操作该灵感");
		if (i.del == 1)
			throw new Req.Fail("灵感已删除");
		return i;
	}

	/** Chapters not deleted, in id order; only the published ones if asked. */
	static List<Chapter> chapters(Book b, boolean publishedOnly) {
		List<Chapter> list = new ArrayList<Chapter>();
		for (Chapter c : b.chapters)
			if (c.del == 0 && (!publishedOnly || c.publish == 1))
				list.add(c);
		return list;
	}

	static Chapter lastPublished(Book b) {
		List<Chapter> list = chapters(b, true);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	static int words(List<Chapter> list) {
		int n = 0;
		for (Chapter c : list)
			n += c.words;
		return n;
	}

	/** All words the user has written in books and ideas not deleted. */
	int words(User u) {
		int n = 0;
		for (Book b : books.values())
			if (b.owner.equals(u.encryptId) && b.del == 0)
				n += words(chapters(b, false));
		for (Idea i : ideas.values())
			if (i.owner.equals(u.encryptId) && i.del == 0)
				n += i.words;
		return n;
	}

	int signDays(String encryptId) {
		int n = 0;
		for (Sign s : signs)
			if (s.user.equals(encryptId))
				n++;
		return n;
	}

	/** quote_ids as the app sends them: [{"quoteId","quoteName","dataType"}]. */
	List<Quote> quotes(String json) {
		if (json.isEmpty())
			return new ArrayList<Quote>();
		try {
			List<Quote> list = Req.GSON.fromJson(json, new TypeToken<List<Quote>>() {
			}.getType());
			return list == null ? new ArrayList<Quote>() : list;
		} catch (RuntimeException e) {
			throw new Req.Fail("引用格式错误");
		}
	}

	/** Books count as collected whole (Collect/bookCollectAdd), ideas by their passages. */
	boolean collected(User u, int dataType, String dataId) {
		if (u == null)
			return false;
		for (Collect c : collects)
			if (c.data == (dataType == 2) && c.user.equals(u.encryptId) && c.dataType == dataType && c.dataId.equals(dataId))
				return true;
		return false;
	}

	int collectCount(int dataType, String dataId) {
		Set<String> who = new LinkedHashSet<String>();
		for (Collect c : collects)
			if (c.data == (dataType == 2) && c.dataType == dataType && c.dataId.equals(dataId))
				who.add(c.user);
		return who.size();
	}

	int commentCount(int ridType, String rid) {
		int n = 0;
		for (Comment c : comments)
			if (c.ridType == ridType && c.rid.equals(rid))
				n++;
		return n;
	}

	String imageUrl(Image img) {
		return base + "Images/show?id=" + img.id;
	}

	// ---- JSON views ----------------------------------------------------------------------

	String nick(String encryptId) {
		User u = user(encryptId);
		return u == null ? "" : u.nickName;
	}

	String face(String encryptId) {
		User u = user(encryptId);
		return u == null ? "" : u.avatar;
	}

	Map<String, Object> userJson(User u) {
		return map("encryptId", u.encryptId, "uid", u.uid, "id", u.uid, "userName", u.registerType == 0 ? u.phone : u.openId,
				"password", u.password, "nickName", u.nickName, "avatar", u.avatar, "faceImg", u.avatar, "telephone", u.phone,
				"sex", u.sex, "registerType", u.registerType);
	}

	/** Author of a work: 1 book, 2 idea; null when unknown. */
	String author(String id, int type) {
		if (type == 1 && books.containsKey(id))
			return books.get(id).owner;
		if (type == 2 && ideas.containsKey(id))
			return ideas.get(id).owner;
		return null;
	}

	List<Object> quoteFaces(List<Quote> quotes) {
		List<Object> list = new ArrayList<Object>();
		for (Quote qi : quotes)
			list.add(map("id", qi.quoteId, "type", qi.dataType, "faceImg", face(author(qi.quoteId, qi.dataType))));
		return list;
	}

	/** Published works that quote the work with this id and type. */
	List<Object> bequoted(String id, int type) {
		List<Object> list = new ArrayList<Object>();
		for (Book b : books.values())
			if (b.publish == 1 && b.del == 0 && quotes(b.quotes, id, type))
				list.add(map("id", b.id, "type", 1, "faceImg", face(b.owner)));
		for (Idea i : ideas.values())
			if (i.publish == 1 && i.del == 0 && quotes(i.quotes, id, type))
				list.add(map("id", i.id, "type", 2, "faceImg", face(i.owner)));
		return list;
	}

	private static boolean quotes(List<Quote> quotes, String id, int type) {
		for (Quote qi : quotes)
			if (id.equals(qi.quoteId) && qi.dataType == type)
				return true;
		return false;
	}

	/** A book as the viewer sees it; mid is the viewer's device id. */
	Map<String, Object> bookJson(Book b, User viewer, String mid) {
		Chapter last = lastPublished(b);
		List<Object> bequoted = bequoted(b.id, 1);
		Quote first = b.quotes.isEmpty() ? null : b.quotes.get(0);
		return map("bookId", b.id, "bookName", b.name, "tags", b.tags, "detail", b.detail,
				"changeSource", !mid.isEmpty() && !b.mid.isEmpty() && !b.mid.equals(mid) ? 1 : 0,
				"wordCount", words(chapters(b, true)), "wordCountAll", words(chapters(b, false)),
				"newMenuMid", last == null ? "" : String.valueOf(last.id), "newMenuName", last == null ? "" : last.name,
				"quoteCount", b.quotes.size(), "bequotedCount", bequoted.size(), "quoteIds", b.quotes,
				"quoteId", first == null ? "" : first.quoteId,
				"quoteUserNickName", first == null ? "" : nick(author(first.quoteId, first.dataType)),
				"quoteFaceImg", quoteFaces(b.quotes), "bequotedFaceImg", bequoted,
				"collectCount", collectCount(1, b.id), "commentCount", commentCount(0, b.id),
				"addTime", time(b.add), "updateTime", time(b.update), "editTime", time(b.edit),
				"publishStatus", b.publish, "checkStatus", b.check, "menuCount", chapters(b, true).size(),
				"draftMenuCount", chapters(b, false).size() - chapters(b, true).size(), "encryptId", b.owner,
				"isCollect", collected(viewer, 1, b.id) ? "1" : "0", "isDel", b.del, "copyright", b.copyright,
				"shareUrl", base + "Index/share?book_id=" + b.id, "faceImg", face(b.owner), "nickName", nick(b.owner));
	}

	Map<String, Object> menuJson(Chapter c) {
		return map("menuId", String.valueOf(c.id), "bookId", c.bookId, "menuName", c.name, "wordCount", c.words,
				"addTime", time(c.add), "editTime", time(c.edit), "publishStatus", c.publish, "checkStatus", 0);
	}

	Map<String, Object> ideaJson(Idea i, User viewer) {
		List<Object> bequoted = bequoted(i.id, 2);
		List<Object> imageList = new ArrayList<Object>();
		for (String url : i.images) {
			Image img = null;
			for (Image x : images.values())
				if (imageUrl(x).equals(url))
					img = x;
			imageList.add(img == null ? map("imagesUrl", url) : map("id", img.id, "imagesUrl", url, "addTime", time(img.add)));
		}
		return map("ideaId", i.id, "id", i.num, "ideaName", i.name, "ideaContent", i.content, "tags", i.tags,
				"wordCount", i.words, "commentCount", String.valueOf(commentCount(1, i.id)),
				"quoteCount", i.quotes.size(), "bequotedCount", bequoted.size(), "quoteIds", i.quotes,
				"quoteId", i.quotes.isEmpty() ? "" : i.quotes.get(0).quoteId,
				"quoteFaceImg", quoteFaces(i.quotes), "bequotedFaceImg", bequoted,
				"collectCount", collectCount(2, i.id), "addTime", time(i.add), "editTime", time(i.edit),
				"publishStatus", i.publish, "checkStatus", i.check, "encryptId", i.owner,
				"isCollect", collected(viewer, 2, i.id) ? "1" : "0", "copyright", i.copyright, "isDel", i.del,
				"imageList", imageList, "shareUrl", base + "Index/share?idea_id=" + i.id,
				"faceImg", face(i.owner), "nickName", nick(i.owner));
	}

	/** relationStatus of other as the viewer sees it: 0 I follow, 2 both, 3 they follow me, 1 none. */
	int relation(User viewer, User other) {
		boolean mine = viewer != null && viewer.follows.contains(other.encryptId);
		boolean theirs = viewer != null && other.follows.contains(viewer.encryptId);
		return mine ? (theirs ? 2 : 0) : (theirs ? 3 : 1);
	}

	Map<String, Object> userDetailJson(User other, User viewer, String mid) {
		List<Object> bookList = new ArrayList<Object>();
		List<Object> ideaList = new ArrayList<Object>();
		int fans = 0;
		if (other != null) {
			for (User u : users.values())
				if (u.follows.contains(other.encryptId))
					fans++;
			for (Book b : books.values())
				if (b.owner.equals(other.encryptId) && b.publish == 1 && b.del == 0)
					bookList.add(0, bookJson(b, viewer, mid));
			for (Idea i : ideas.values())
				if (i.owner.equals(other.encryptId) && i.publish == 1 && i.del == 0)
					ideaList.add(0, ideaJson(i, viewer));
		}
		return map("relationStatus", other == null ? 1 : relation(viewer, other), "faceImg", other == null ? "" : other.avatar,
				"nickName", other == null ? "" : other.nickName, "fansCount", String.valueOf(fans),
				"sex", other == null ? 0 : other.sex, "book", bookList, "idea", ideaList);
	}

	/** Page pn (from 1) of ps items. */
	static <T> List<T> page(List<T> all, Req q) {
		int pn = Math.max(1, q.i("pn", 1));
		int ps = Math.max(1, q.i("ps", 10));
		long from = (long) (pn - 1) * ps;
		if (from >= all.size())
			return new ArrayList<T>();
		return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + ps)));
	}
}
