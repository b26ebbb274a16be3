// Stands in for the app's backend (ApiUrl.URL_DOMAIN): Version/getNewVersion and the APK download it points to.
package com.ralnelin.backend;

import java.util.Map;

final class VersionApi {

	static void register(Map<String, Req.Route> r, Store s) {

		// The newer version set by BackendServer.setNewVersion, else the caller's own version (no update).
		r.put("/Version/getNewVersion", q -> {
			Store.Version v = s.version;
			int code = q.i("versionCode", 0);
			if (v != null && v.code > code)
				q.ok(Store.map("versionCode", v.code, "versionName", v.name, "updateLog", v.log,
						"downloadUrl", s.base + "Version/download?v=" + v.code));
			else
				q.ok(Store.map("versionCode", code, "versionName", q.p("versionName"), "updateLog", "", "downloadUrl", ""));
		});

		r.put("/Version/download", q -> {
			Store.Version v = s.version;
			if (v == null || !q.p("v").equals(String.valueOf(v.code)))
				q.send(404, "text/plain", new byte[0]);
			else
				q.send(200, "application/vnd.android.package-archive", v.apk);
		});
	}
}
