// Stands in for the app's backend (ApiUrl.URL_DOMAIN): one request to the in-memory server, its params and its reply.
package com.ralnelin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Params come from the query string, an application/x-www-form-urlencoded body or a
 * multipart/form-data body. Replies are the app's envelope {code, success, errorMsg, content}
 * with content always a JSON string.
 */
final class Req {

	/** One handler per path. */
	interface Route {
		void handle(Req q) throws Exception;
	}

	/** Thrown by a handler to answer success=false with the message. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg);
		}
	}

	/** An uploaded file part. */
	static final class Upload {
		final String fileName;
		final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final HttpExchange ex;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, Upload> files = new HashMap<String, Upload>();
	private boolean answered;

	Req(HttpExchange ex) throws IOException {
		this.ex = ex;
		parseForm(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find())
				parseMultipart(body, m.group(1));
		} else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The param's value, "" when absent; the app writes a null value as the text "null". */
	String p(String name) {
		String v = params.get(name);
		return v == null || v.equals("null") ? "" : v;
	}

	boolean has(String name) {
		return !p(name).isEmpty();
	}

	/** The param's value, or a Fail with the message when it is empty. */
	String need(String name, String msg) {
		String v = p(name);
		if (v.trim().isEmpty())
			throw new Fail(msg);
		return v;
	}

	int i(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** success=true; a String is sent as it is, anything else as its JSON text. */
	void ok(Object content) throws IOException {
		reply(true, "", content instanceof String ? (String) content : GSON.toJson(content));
	}

	void fail(String msg) throws IOException {
		reply(false, msg, msg);
	}

	private void reply(boolean success, String msg, String content) throws IOException {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", success ? 0 : 1);
		r.put("success", success);
		r.put("errorMsg", msg);
		r.put("content", content);
		send(200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
	}

	void send(int status, String type, byte[] body) throws IOException {
		if (answered)
			return;
		answered = true;
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private void parseForm(String text) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			params.put(name, decode(eq < 0 ? "" : pair.substring(eq + 1)));
		}
	}

	/** Form decoding that keeps a '%' not followed by two hex digits as it is. */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int k = 0;
		while (k < s.length()) {
			char c = s.charAt(k);
			if (c == '+') {
				out.write(' ');
				k++;
			} else if (c == '%' && k + 2 < s.length() && hex(s.charAt(k + 1)) >= 0 && hex(s.charAt(k + 2)) >= 0) {
				out.write(hex(s.charAt(k + 1)) * 16 + hex(s.charAt(k + 2)));
				k += 3;
			} else {
				int cp = s.codePointAt(k);
				byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
				k += Character.charCount(cp);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (name != null) {
				if (fileName != null)
					files.put(name, new Upload(fileName, data));
				else
					params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int k = from; k <= hay.length - needle.length; k++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[k + j] != needle[j])
					continue outer;
			return k;
		}
		return -1;
	}
}
