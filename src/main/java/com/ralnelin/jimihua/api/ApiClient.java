/*
 * Sends HTTP requests through Apache Commons HttpClient and turns the replies into Result objects,
 * plain strings or bitmaps. Apart from getNetBitmap and http_getWithFullUrl, a url without "http"
 * is treated as a path and joined to the shared ApiUrl.URL_DOMAIN on each attempt, and query
 * parameters are added, unencoded, by _MakeURL. When a reply's status falls outside the accepted
 * set, the Result and Bitmap methods move ApiUrl.URL_DOMAIN along ReaderApplication.doMainList, so
 * the switch takes effect on later calls that read that shared static state. Bodies are read line
 * by line through toString and, for JSON, parsed into Result with Gson.
 */
package com.ralnelin.jimihua.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.common.AppException;
import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class ApiClient {

	public static final String UTF_8 = "UTF-8";
	public static final String DESC = "descend";
	public static final String ASC = "ascend";

	/**
	 * Both values are milliseconds, 15 seconds each: the first limits opening a connection, the
	 * second limits each wait for data.
	 */
	private static final int TIMEOUT_CONNECTION = 15000;
	private static final int TIMEOUT_SOCKET = 15000;
	/**
	 * With 0, every do-while loop below runs its body once. A success or a status-driven domain
	 * switch leaves through the condition 0 < 0, and the first exception raises time to 1, which
	 * is >= 0, so it is rethrown before the one-second sleep.
	 */
	private static final int RETRY_TIME = 0;

	/**
	 * Built on the first getUserAgent call and reused afterwards.
	 */
	private static String appUserAgent;

	/**
	 * Produces "/Android/<release>/<model>/<locale>" from the platform build fields and the
	 * default locale, and builds it again only while the cache is null or the literal "".
	 */
	private static String getUserAgent() {

		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("/Android");
			ua.append('/' + android.os.Build.VERSION.RELEASE);// 系统版本
			ua.append('/' + android.os.Build.MODEL); // 手机型号
			ua.append('/' + Locale.getDefault().toString());// 获取Locale信息
			appUserAgent = ua.toString();
		}

		return appUserAgent;
	}

	/**
	 * A new client is made for each request, so cookie state and connections do not carry over
	 * between calls.
	 */
	private static HttpClient getHttpClient() {
		HttpClient httpClient = new HttpClient();

		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);

		// The library's retry handler retries at the transport level, separately from the
		// RETRY_TIME loops in the callers.
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());

		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);

		httpClient.getHttpConnectionManager().getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIMEOUT_SOCKET);

		httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
		// 编码
		httpClient.getParams().setContentCharset(UTF_8);

		return httpClient;
	}

	/**
	 * Sets keep-alive and the given User-Agent header, and repeats the 15-second socket timeout on
	 * the method itself.
	 */
	private static GetMethod getHttpGet(String url, String cookie, String userAgent) {
		GetMethod httpGet = new GetMethod(url);
		// 设置 请求超时时间
		httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);

		httpGet.setRequestHeader("Connection", "Keep-Alive");
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}

	private static PostMethod getHttpPost(String url, String cookie, String userAgent) {
		PostMethod httpPost = new PostMethod(url);
		// 设置 请求超时时间
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);

		httpPost.setRequestHeader("Connection", "Keep-Alive");
		httpPost.setRequestHeader("User-Agent", userAgent);
		return httpPost;
	}

	/**
	 * params must not be null, and pairs follow the map's iteration order. Example: "a/b" with
	 * {x=1} becomes "a/b?&x=1", then "a/b?x=1". "a?m=1" with {x=1} becomes "a?m=1&x=1". Empty
	 * params on "a/b" give "a/b?".
	 */
	public static String _MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		if (url.indexOf("?") < 0)
			url.append('?');

		for (String name : params.keySet()) {
			url.append('&');
			url.append(name);
			url.append('=');
			// 不做URLEncoder处理
			url.append(String.valueOf(params.get(name)));
		}

		// Removes the '&' that follows a '?' added just above, when the url had no query yet.
		return url.toString().replace("?&", "?");
	}

	/**
	 * Passes isjson as true, so the body is parsed as JSON into a Result.
	 */
	public static Result http_get(String url, Map<String, Object> params, boolean isphp, boolean keepChangeLine) throws AppException {
		return http_get(url, params, isphp, true, keepChangeLine);
	}

	/**
	 * Passes isjson as true to the five-argument version.
	 */
	public static String http_getString(String url, Map<String, Object> params, boolean isphp, boolean keepChangeLine) throws AppException {
		// 返回的是String 而非result
		return http_getString(url, params, isphp, true, keepChangeLine);
	}

	/**
	 * Only status 200 counts as success here. Any other status, HttpException or IOException is
	 * logged and gives "" instead of an exception, and the domain is never switched.
	 */
	public static String http_getString(String url, Map<String, Object> params, boolean isphp, boolean isjson, boolean keepChangeLine)
			throws AppException {
		String urlTemp = url;
		String responseBody = null;
		String userAgent = getUserAgent();
		GetMethod httpGet = null;

		int time = 0;
		do {
			try {
				// urlTemp keeps the caller's value, so each pass prefixes from the original path
				// and never stacks domains. For example, "index.php?m=X" becomes URL_DOMAIN +
				// "index.php?m=X".
				if (!urlTemp.equals("http://books.example/xuan/index.php?m=ApkDomain&a=getList") && !urlTemp.contains("http")) {
					url = ApiUrl.URL_DOMAIN + urlTemp;
				}

				// Parameters are added after prefixing, so the '?' check sees the whole url.
				url = _MakeURL(url, params);
				System.out.println("url-->" + url);
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url, null, userAgent);
				int statusCode = httpClient.executeMethod(httpGet);
				if (statusCode == 200) {

					// keepChangeLine decides whether the body keeps its line breaks; see toString.
					responseBody = toString(httpGet.getResponseBodyAsStream(), "utf-8", keepChangeLine);
					break;
				} else {
					return "";
				}
			} catch (HttpException e) {
				e.printStackTrace();
				return "";
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			} finally {
				// Runs on the early returns as well, so the connection is released on every path.
				if (httpGet != null)
					httpGet.releaseConnection();
			}
		} while (time < RETRY_TIME);

		// Reached only after a 200 reply; the body may be "" if the stream was empty.
		return responseBody;
	}

	/**
	 * GET 请求，状态码异常时切换域名
	 */
	public static Result http_get(String url, Map<String, Object> params, boolean isphp, boolean isjson, boolean keepChangeLine)
			throws AppException {
		String urlTemp = url;
		String responseBody = "";
		String userAgent = getUserAgent();
		GetMethod httpGet = null;

		int time = 0;
		do {
			try {
				if (!urlTemp.equals("http://books.example/xuan/index.php?m=ApkDomain&a=getList") && !urlTemp.contains("http")) {
					url = ApiUrl.URL_DOMAIN + urlTemp;
				}

				url = _MakeURL(url, params);
				LogUtils.info("http_request", url);
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url, null, userAgent);
				int statusCode = httpClient.executeMethod(httpGet);
				LogUtils.info("jimihua", "返回的状态码--->" + statusCode);
				// These statuses all count as a reply with a body, so the caller receives whatever
				// error or redirect page was sent. With isjson, text that Gson cannot parse leaves
				// the result null.
				if (statusCode == 200 || statusCode == 404 || statusCode == 302 || statusCode == 301 || statusCode == 504
						|| statusCode == 502) {
					responseBody = toString(httpGet.getResponseBodyAsStream(), "utf-8", keepChangeLine);
					break;
				} else {
					// 其他状态码需要切换域名
					if (ReaderApplication.doMainList != null && ReaderApplication.domainIndex < ReaderApplication.doMainList.size()) {
						if (ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName != null
								&& !ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName.equals("")) {
							ApiUrl.URL_DOMAIN = ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName;
							ReaderApplication.domainIndex++;
							if (ReaderApplication.doMainList.size() == ReaderApplication.domainIndex) {
								ApiUrl.URL_DOMAIN = ReaderApplication.doMainList.get(ReaderApplication.domainIndex - 1).domainName;
							}
						}
					}
				}
			} catch (HttpException e) {
				// HttpException is a subclass of IOException, so this catch must come first to map
				// it to AppException.http and leave other I/O failures to AppException.network.
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.http(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch (IOException e) {
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.network(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} finally {
				if (httpGet != null) {
					httpGet.releaseConnection();
				}
			}
		} while (time < RETRY_TIME);
		Result result = null;
		// An empty body skips parsing, and the method returns null.
		if (responseBody != null && responseBody != "") {
			LogUtils.info("jimihua", "url_bookinfo:" + url);
			LogUtils.info("jimihua", "response-->" + responseBody);
			// Without JSON, the raw text is wrapped in Result.content.
			if (!isjson) {
				result = new Result();
				result.content = responseBody;
			} else {
				Object o = null;
				if (responseBody != null) {
					o = responseBody;
				} else {
					LogUtils.info("jimihua", "Exceptiom-->JSONValue.parse(responseBody)=null,没有json返回");
				}
				Gson gson = new Gson();
				try {
					// A parse failure is only logged, and result stays null.
					result = gson.fromJson(o.toString(), Result.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 使用完整 url 的 GET 请求，状态码异常时切换域名
	 */
	public static Result http_getWithFullUrl(String url, boolean isphp, boolean isjson, boolean keepChangeLine) throws AppException {
		// The url is used exactly as given, with no parameters added and no domain prefix.
		String responseBody = "";
		String userAgent = getUserAgent();
		GetMethod httpGet = null;

		int time = 0;
		do {
			try {
				System.out.println("加密完的url==> " + url);

				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url, null, userAgent);
				int statusCode = httpClient.executeMethod(httpGet);
				if (statusCode == 200 || statusCode == 404 || statusCode == 302 || statusCode == 301 || statusCode == 504
						|| statusCode == 502) {
					responseBody = toString(httpGet.getResponseBodyAsStream(), "utf-8", keepChangeLine);
					break;
				} else {
					// 其他状态码需要切换域名
					if (ReaderApplication.doMainList != null && ReaderApplication.domainIndex < ReaderApplication.doMainList.size()) {
						if (ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName != null
								&& !ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName.equals("")) {
							ApiUrl.URL_DOMAIN = ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName;
							ReaderApplication.domainIndex++;
							if (ReaderApplication.doMainList.size() == ReaderApplication.domainIndex) {
								ApiUrl.URL_DOMAIN = ReaderApplication.doMainList.get(ReaderApplication.domainIndex - 1).domainName;
							}
						}
					}
				}
			} catch (HttpException e) {
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.http(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch (IOException e) {
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.network(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} finally {
				if (httpGet != null) {
					httpGet.releaseConnection();
				}
			}
		} while (time < RETRY_TIME);
		Result result = null;
		if (responseBody != null && responseBody != "") {
			LogUtils.info("jimihua", "url_bookinfo:" + url);
			LogUtils.info("jimihua", "response-->" + responseBody);
			if (!isjson) {
				result = new Result();
				result.content = responseBody;
			} else {
				if (responseBody == null) {
					LogUtils.info("jimihua", "Exceptiom-->JSONValue.parse(responseBody)=null,没有json返回");
				}
				Gson gson = new Gson();
				try {
					// A parse failure is logged and returns null, as in http_get.
					result = gson.fromJson(responseBody, Result.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;

	}

	public static Result _post(String url, Map<String, Object> params, Map<String, File> files, boolean keepChangeLine) throws AppException {
		// Passes isphp as false.
		return _post(url, params, files, false, keepChangeLine);
	}

	/**
	 * multipart 形式的 POST 请求，状态码异常时切换域名
	 */
	public static Result _post(String url, Map<String, Object> params, Map<String, File> files, boolean isphp, boolean keepChangeLine)
			throws AppException {
		String urlTemp = url;
		String userAgent = getUserAgent();
		PostMethod httpPost = null;

		// post表单参数处理
		int length = (params == null ? 0 : params.size()) + (files == null ? 0 : files.size());
		Part[] parts = new Part[length];
		int i = 0;
		if (params != null)
			for (String name : params.keySet()) {
				// Values go through String.valueOf, so a null value is sent as the text "null",
				// encoded as UTF-8.
				parts[i++] = new StringPart(name, String.valueOf(params.get(name)), UTF_8);
			}

		if (files != null)
			for (String file : files.keySet()) {
				try {
					// A file that cannot be opened is only logged here.
					parts[i++] = new FilePart(file, files.get(file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

		String responseBody = "";
		int time = 0;
		do {
			try {
				// Same path-prefix rule as http_get; urlTemp keeps the prefix from stacking.
				if (!urlTemp.equals("http://books.example/xuan/index.php?m=ApkDomain&a=getList") && !urlTemp.contains("http")) {
					url = ApiUrl.URL_DOMAIN + urlTemp;
				}

				HttpClient httpClient = getHttpClient();
				httpPost = getHttpPost(url, null, userAgent);
				// The multipart entity takes its boundary and charset settings from the method's
				// params.
				httpPost.setRequestEntity(new MultipartRequestEntity(parts, httpPost.getParams()));
				int statusCode = httpClient.executeMethod(httpPost);
				// Same accepted statuses as http_get. Any other status switches the domain and
				// leaves responseBody as "".
				if (statusCode == 200 || statusCode == 404 || statusCode == 302 || statusCode == 301 || statusCode == 504
						|| statusCode == 502) {
					responseBody = toString(httpPost.getResponseBodyAsStream(), "utf-8", keepChangeLine);
					LogUtils.info("domain", "不需要切换域名，正常");
					break;
				} else {
					LogUtils.info("domain", "需要切换域名啦");
					if (ReaderApplication.doMainList != null && ReaderApplication.domainIndex < ReaderApplication.doMainList.size()) {
						if (ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName != null
								&& !ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName.equals("")) {
							ApiUrl.URL_DOMAIN = ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName;
							ReaderApplication.domainIndex++;
							LogUtils.info("domain", "切换域名列表的第--->" + ReaderApplication.domainIndex + "个");
							if (ReaderApplication.doMainList.size() == ReaderApplication.domainIndex) {
								ApiUrl.URL_DOMAIN = ReaderApplication.doMainList.get(ReaderApplication.domainIndex - 1).domainName;
								LogUtils.info("domain", "全部域名被封了");
							}
						}
					}
				}
			} catch (HttpException e) {
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.http(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch (IOException e) {
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.network(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.network(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} finally {
				// 释放连接

				if (httpPost != null)
					httpPost.releaseConnection();
			}
		} while (time < RETRY_TIME);

		Gson gson = new GsonBuilder().create();
		LogUtils.info("jimihua-->post~~  ", "url-->" + url + "  request-->" + responseBody);
		LogUtils.info("jimihua-->post~~  ", "params-->" + params);

		// An empty body, as left after a domain switch, makes Gson return null; so does a body
		// that is not valid JSON, as http_get does.
		try {
			return gson.fromJson(responseBody, Result.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取网络图片
	 */
	public static Bitmap getNetBitmap(String url) throws AppException {
		String urlTemp = url;
		Bitmap bitmap = null;
		GetMethod httpGet = null;

		int time = 0;
		do {
			try {
				// Unlike the other methods, every url except the domain-list address gets
				// URL_DOMAIN prepended, even one that already starts with "http".
				if (!urlTemp.equals("http://books.example/xuan/index.php?m=ApkDomain&a=getList")) {
					url = ApiUrl.URL_DOMAIN + urlTemp;
				}

				HttpClient httpClient = getHttpClient();
				// A null user agent is passed here, unlike the other requests.
				httpGet = getHttpGet(url, null, null);
				int statusCode = httpClient.executeMethod(httpGet);
				if (statusCode == 200 || statusCode == 404 || statusCode == 302 || statusCode == 301 || statusCode == 504
						|| statusCode == 502) {
					InputStream inStream = httpGet.getResponseBodyAsStream();
					// decodeStream returns null when the bytes are not an image, so an HTML 404 or
					// 502 page yields a null bitmap even though its status is accepted.
					bitmap = BitmapFactory.decodeStream(inStream);
					// Closing the stream comes after decoding, and the connection itself is
					// released in finally.
					inStream.close();
					LogUtils.info("domain", "不需要切换域名，正常");
					break;
				} else {
					LogUtils.info("domain", "需要切换域名啦");
					if (ReaderApplication.doMainList != null && ReaderApplication.domainIndex < ReaderApplication.doMainList.size()) {
						if (ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName != null
								&& !ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName.equals("")) {
							ApiUrl.URL_DOMAIN = ReaderApplication.doMainList.get(ReaderApplication.domainIndex).domainName;
							ReaderApplication.domainIndex++;
							LogUtils.info("domain", "切换域名列表的第--->" + ReaderApplication.domainIndex + "个");
							if (ReaderApplication.doMainList.size() == ReaderApplication.domainIndex) {
								ApiUrl.URL_DOMAIN = ReaderApplication.doMainList.get(ReaderApplication.domainIndex - 1).domainName;
								LogUtils.info("domain", "全部域名被封了");
							}
						}
					}

				}
			} catch (HttpException e) {
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.http(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch (IOException e) {
				time++;
				if (time >= RETRY_TIME) {
					e.printStackTrace();
					throw AppException.network(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} finally {
				// 释放连接
				if (httpGet != null)
					httpGet.releaseConnection();
			}
		} while (time < RETRY_TIME);

		// Null when the status caused a domain switch or the bytes could not be decoded.
		return bitmap;
	}

	/**
	 * Reads whole lines, so the line separators "\n", "\r\n" and "\r" are all stripped first.
	 * Example: "a\r\nb" becomes "a\nb\n" with keepChangeLine, with a newline after the last line
	 * as well, or "ab" without it. A null stream gives "", and an empty decoding name falls back
	 * to utf-8.
	 */
	private static final String toString(InputStream in, String decoding, boolean keepChangeLine) {
		if (in == null)
			return "";

		if (TextUtils.isEmpty(decoding)) {
			decoding = "utf-8";
		}

		InputStreamReader streamReader = null;
		BufferedReader bufReader = null;
		StringBuilder sb = new StringBuilder();

		try {
			streamReader = new InputStreamReader(in, decoding);
			bufReader = new BufferedReader(streamReader);
			String temp;
			while ((temp = bufReader.readLine()) != null) {
				if (keepChangeLine)
					sb.append(temp + "\n");
				else
					sb.append(temp);
			}
		} catch (UnsupportedEncodingException e) {
			// An unknown charset or a read error is only logged, and the text read so far is
			// returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each close sits in the previous one's finally block, so a failing close does not
			// skip the later ones.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (streamReader != null) {
						try {
							streamReader.close();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (bufReader != null) {
								try {
									bufReader.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}

		return sb.toString();
	}

}
