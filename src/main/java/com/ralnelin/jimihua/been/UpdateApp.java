/*
 * Describes an app release by version code, name, download URL and update log, and fetches the
 * latest release from the server. get builds the request parameters and calls ApiClient.http_get
 * on Version/getNewVersion. When the response is successful and has a body, Gson turns that body
 * into an UpdateApp, filling the private fields by reflection from matching JSON keys. Errors in
 * encoding or in the request are printed and swallowed, so callers receive null rather than an
 * exception in those cases.
 */
package com.ralnelin.jimihua.been;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnelin.jimihua.api.ApiClient;
import com.ralnelin.jimihua.api.ApiUtil;
import com.ralnelin.jimihua.common.AppException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public class UpdateApp implements Serializable {

    /**
     * Static, so Gson skips it when filling an UpdateApp from JSON. Java serialization uses it to
     * match a stored stream to this class.
     */
    private static final long serialVersionUID = -1932598399864546800L;
    private int versionCode;
    private String versionName;
    private String downloadUrl;
    private String updateLog;

    public UpdateApp() {
        super();
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }



    /**
     * Returns null if the request throws AppException, if the result is not successful, or if its
     * content is null or empty. Otherwise it returns the parsed model.
     */
    public static UpdateApp get(String mid, String pid, String curVersionName, int curVersionCode, String uid) {

        try {
            // Runs before the value is added below, so a version name such as "1.0 beta" is sent
            // as "1.0+beta". If encoding throws, the stack trace is printed and the original
            // string is sent.
            curVersionName = URLEncoder.encode(curVersionName, "UTF-8");
            mid = URLEncoder.encode(mid, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts from the map that ApiUtil.addRequiredParam returns. The three put calls below
        // overwrite any entry that already has the same key.
        Map<String, Object> params = ApiUtil.addRequiredParam();

        params.put("versionName", curVersionName);
        params.put("versionCode", curVersionCode);
        params.put("uid", uid);

        Result result = null;
        try {
            // An AppException leaves result null, and the check below turns that into a null
            // return.
            result = ApiClient.http_get("Version/getNewVersion", params, false, false);
        } catch (AppException e) {
            e.printStackTrace();
        }

        UpdateApp model = null;
        // For example, success true with content "" skips parsing and returns null, and so does
        // success false with any content.
        if (result != null && result.success && result.content != null && !result.content.equals("")) {
            Type updateAppType = new TypeToken<UpdateApp>() {
            }.getType();
            Gson gson = new Gson();
            // A malformed body makes Gson throw JsonSyntaxException. It is not caught here and
            // reaches the caller.
            model = gson.fromJson(result.content, updateAppType);
        }

        return model;

    }


}
