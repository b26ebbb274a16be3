// Stands in for the app's backend (ApiUrl.URL_DOMAIN "http://api.example/"): a small in-memory HTTP server on 127.0.0.1.
package com.ralnelin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes each path ("/User/login", ...) to the handler of its API group; every handler works on
 * the one Store. Handlers run one at a time. The methods below the server ones give a test what
 * only the outside world would: the SMS text, the team's feedback replies, a newer app version.
 */
public class BackendServer {

	private final Store store = new Store();
	private final Map<String, Req.Route> routes = new HashMap<String, Req.Route>();
	private HttpServer server;
	private ExecutorService executor;

	public BackendServer() {
		UserApi.register(routes, store);
		BookApi.register(routes, store);
		MenuApi.register(routes, store);
		IdeaApi.register(routes, store);
		ImagesApi.register(routes, store);
		CollectApi.register(routes, store);
		CommentApi.register(routes, store);
		FeedbackApi.register(routes, store);
		IndexApi.register(routes, store);
		ExportApi.register(routes, store);
		VersionApi.register(routes, store);
	}

	/** Starts on 127.0.0.1 at the port (0 = any free one) and returns the bound port. */
	public synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		store.base = "http://127.0.0.1:" + getPort() + "/";
		return getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/", the value for ApiUrl.URL_DOMAIN. */
	public String getBaseUrl() {
		return store.base;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req q = new Req(ex);
			Req.Route route = routes.get(ex.getRequestURI().getPath());
			synchronized (store) {
				try {
					if (route == null)
						q.fail("接口不存在");
					else
						route.handle(q);
				} catch (Req.Fail f) {
					q.fail(f.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					q.fail("服务器错误");
				}
			}
		} finally {
			ex.close();
		}
	}

	// ---- what a test gets from outside the app ----------------------------------------------

	/** The last checking code sent to the phone (as the SMS would read), or null. */
	public String lastCode(String phone) {
		synchronized (store) {
			return store.lastCodes.get(phone);
		}
	}

	/** The team answers the user's feedback; User/replyAlert reports it until the user reads it. */
	public void replyFeedback(String encryptId, String content) {
		synchronized (store) {
			if (store.user(encryptId) == null)
				throw new IllegalArgumentException("unknown user " + encryptId);
			Store.Feedback f = new Store.Feedback();
			f.user = encryptId;
			f.type = 2;
			f.content = content;
			f.add = store.tick();
			store.feedbacks.add(f);
		}
	}

	/** Publishes a newer app version; its APK is served at the downloadUrl Version/getNewVersion gives. */
	public void setNewVersion(int versionCode, String versionName, String updateLog, byte[] apk) {
		synchronized (store) {
			Store.Version v = new Store.Version();
			v.code = versionCode;
			v.name = versionName;
			v.log = updateLog;
			v.apk = apk;
			store.version = v;
		}
	}

	/** A comment on a book (ridType 0) or idea (ridType 1), as another client would post it. */
	public void addComment(String encryptId, String rid, int ridType, String content) {
		synchronized (store) {
			if (store.user(encryptId) == null)
				throw new IllegalArgumentException("unknown user " + encryptId);
			Store.Comment c = new Store.Comment();
			c.id = store.comments.size() + 1;
			c.user = encryptId;
			c.rid = rid;
			c.ridType = ridType;
			c.content = content;
			c.add = store.tick();
			store.comments.add(c);
		}
	}

	/** The reports received, oldest first, as "encryptId/type" ("" for a user not logged in, type -1 when none was sent). */
	public List<String> reports() {
		synchronized (store) {
			List<String> list = new ArrayList<String>();
			for (Store.Report r : store.reports)
				list.add(r.user + "/" + r.type);
			return list;
		}
	}

	/** The site shields a book or idea (checkStatus 2), as its reviewers would. */
	public void shield(String id) {
		synchronized (store) {
			if (store.books.containsKey(id))
				store.books.get(id).check = 2;
			else
				store.idea(id).check = 2;
		}
	}

	/** Usage: BackendServer [port]; prints the base URL and serves until killed. */
	public static void main(String[] args) throws IOException {
		BackendServer s = new BackendServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.getBaseUrl());
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}
}
