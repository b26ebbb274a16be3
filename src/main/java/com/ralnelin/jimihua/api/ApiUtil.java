/*
 * Builds the shared signed request parameters and wraps ApiClient GET and POST calls so that
 * callers get Gson-parsed models, lists or raw Result objects. Each network method first checks
 * AppContext.isNetworkConnected, then calls ApiClient.http_get or _post, and treats a response as
 * usable only when it is non-null, marked success and has non-empty content. The caching variants
 * read a JSON string from the CacheUtils disk cache under a caller-supplied key. Some of them post
 * the cached value to a Handler with a caller-given what code, then replace it with the network
 * copy and write the raw response back under the same key. Exceptions from the client, the cache
 * and the parsers are printed and swallowed, so a failure shows up as a null, empty or
 * cache-derived return value rather than a thrown exception.
 */
package com.ralnelin.jimihua.api;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.cache.CacheUtils;
import com.ralnelin.jimihua.common.AppContext;
import com.ralnelin.jimihua.common.AppException;
import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.util.EncryptUtils;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Has only static methods and no fields, so each call builds its own Gson instance and map and
 * reaches the shared disk cache through CacheUtils.getInstance().
 */
public class ApiUtil {


    /**
     * 获取请求参数
     *
     * @return
     */
    public static Map<String, Object> addRequiredParam() {
        // Collects device and app identifiers from the AppContext singleton and returns a new
        // mutable map, which callers can extend with request-specific entries before passing it to
        // ApiClient. The PASS entry is an MD5 digest that ties the platform id, IMEI, version code
        // and second-level timestamp together.
        Map<String, Object> params = new HashMap<String, Object>();

        AppContext mContext = AppContext.getInstance();

        int versionCode = mContext.getPackageInfo().versionCode;// 获取app版本编码

        String mid = mContext.getAndroidId(0);// android id

        String imei = mContext.getAndroidIMEI();// IMEI

        String m_ver = mContext.GetMobileVersion();// 操作系统机型

        String pid = mContext.getPlatformId();// 平台ID

        String s_ver = mContext.GetAndroidVersion();// 操作系统版本

        String versionName = mContext.getPackageInfo().versionName;// 获取app版本号

        // currentTimeMillis gives a thirteen-digit string for current clock values, so keeping the
        // first ten characters yields whole seconds; for example 1234567890123 becomes
        // "1234567890".
        String timestamp = String.valueOf(System.currentTimeMillis());

        String systemTime;// 系统时间戳(秒)

        int source = 4;

        // A string shorter than ten characters is kept whole, so substring never runs past its end
        // on this path.
        if (timestamp.length() < 10) {
            systemTime = timestamp;
        } else {
            systemTime = timestamp.substring(0, 10);
        }

        try {
            EncryptUtils encryptUtils = new EncryptUtils();
            // The digest input is plain concatenation with no separators, in the order pid, imei,
            // versionCode, seconds, then the fixed suffix. With pid "p", imei "i", versionCode 7
            // and seconds "1234567890", the hashed text begins "pi71234567890". The same
            // systemTime string is put under TIMESTAMP below, so the digest and the sent timestamp
            // always agree.
            String encryString = encryptUtils.getMD5Str(pid + imei + versionCode + systemTime + "YOUR_API_SALT");

            params.put(ApiUrl.PASS, encryString);// 加密密码，验证码
            params.put(ApiUrl.PID, pid);// 平台ID
            params.put(ApiUrl.MID, mid);// android id
            params.put(ApiUrl.IMEI, imei);// imei

            // source is the constant 4, stored as an Integer under the literal key "source" rather
            // than an ApiUrl constant.
            params.put("source", source);
            params.put(ApiUrl.TIMESTAMP, systemTime);// 时间戳(秒)
            params.put(ApiUrl.VERSIONCODE, versionCode);// app版本编号
            params.put(ApiUrl.VERSIONNAME, versionName);// app版本号
            // The model and OS version strings are URL-encoded before they are stored, so these
            // two map values are already percent-encoded (a space becomes "+"), while every other
            // entry is stored raw.
            params.put(ApiUrl.M_VER, URLEncoder.encode(m_ver, "utf-8"));// 操作系统机型
            params.put(ApiUrl.S_VER, URLEncoder.encode(s_ver, "utf-8"));// 操作系统版本

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run; if it did, the entries put before the failing encode would stay in the
            // returned map.
            e.printStackTrace();
        }

        return params;
    }

    /**
     * 获取请求参数
     *
     * @return
     */
    public static Map<String, Object> addRequiredParamByPost() {
        // Produces the same keys, values and digest as addRequiredParam. The one difference is
        // that the seconds are always cut with substring(0, 10), without the length check that the
        // GET version makes.
        Map<String, Object> params = new HashMap<String, Object>();

        AppContext mContext = AppContext.getInstance();

        int versionCode = mContext.getPackageInfo().versionCode;// 获取app版本编码

        String mid = mContext.getAndroidId(0);// android id

        String imei = mContext.getAndroidIMEI();// IMEI

        String m_ver = mContext.GetMobileVersion();// 操作系统机型

        String pid = mContext.getPlatformId();// 平台ID

        String s_ver = mContext.GetAndroidVersion();// 操作系统版本

        String versionName = mContext.getPackageInfo().versionName;// 获取app版本号

        String timestamp = String.valueOf(System.currentTimeMillis());

        String systemTime;// 系统时间戳(秒)

        int source = 4;

        // For example, a millisecond string of 1234567890123 gives "1234567890".
        systemTime = timestamp.substring(0, 10);

        try {
            EncryptUtils encryptUtils = new EncryptUtils();
            String encryString = encryptUtils.getMD5Str(pid + imei + versionCode + systemTime + "YOUR_API_SALT");

            params.put(ApiUrl.PASS, encryString);// 加密密码，验证码
            params.put(ApiUrl.PID, pid);// 平台ID
            params.put(ApiUrl.MID, mid);// android id
            params.put(ApiUrl.IMEI, imei);// imei

            params.put("source", source);
            params.put(ApiUrl.TIMESTAMP, systemTime);// 时间戳(秒)
            params.put(ApiUrl.VERSIONCODE, versionCode);// app版本编号
            params.put(ApiUrl.VERSIONNAME, versionName);// app版本号
            params.put(ApiUrl.M_VER, URLEncoder.encode(m_ver, "utf-8"));// 操作系统机型
            params.put(ApiUrl.S_VER, URLEncoder.encode(s_ver, "utf-8"));// 操作系统版本

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }


    /**
     * 通过GET方式获取一个单个的model并处理缓存
     *
     * @param url    地址
     * @param params 参数
     * @param key    缓存的Key值
     * @param handler Handel去通知UI线程处理
     * @param msgid  通过UI线程和handel
     * @param clz    Class
     * @param <T>
     * @return
     */
    public static <T> T getResultModelByGet(String url,
                                            Map<String, Object> params, String key, Handler handler, int msgid,
                                            Class<T> clz) {
        // Shows cached data first and then fetches fresh data. An unexpired cached model is posted
        // to handler with what set to msgid and obj set to the model; then, when online, the
        // server response is parsed, returned and written to the cache. The return value is null
        // when offline or when the request fails, even if a cached model was posted, and is the
        // cached model (or null) when the response cannot be parsed.
        Result result = null;
        String cacheContent = null;
        T ret = null;
        T tCache = null;

        //1.设置缓存
        CacheUtils acu = CacheUtils.getInstance();
        Gson mGson = new Gson();
        try {
            //2.获取判断缓存是否失效,确定是否要使用缓存
            if (!acu.isCacheDataFailure(key, 120))//判断缓存是否过期
                //4.通过本地缓存获取相应的字符串
                cacheContent = acu.getDiskCache(key);//从磁盘中获取数据
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (!StringUtils.isEmpty(cacheContent)) {
            try {
                //5.如果不为空，返回相应的模版
                tCache = mGson.fromJson(cacheContent, clz);

                //6.发送用于显示缓存的数据
                if (tCache != null) {
                    // sendToTarget queues the message on the handler's looper, so the UI receives
                    // the cached model asynchronously while this method goes on to the network. A
                    // null handler throws here; the catch below absorbs it and the network step
                    // still runs.
                    Message message = handler.obtainMessage(msgid, tCache);
                    message.sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace(); //需要，防止由于GSON反射出错而中断运行
            }
        }
        //1.判断是否需要联网,用于检查联网,并获取数据
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            try {
                //2.获取用于请求的结果
                result = ApiClient.http_get(url, params, true, true);

            } catch (AppException e) {
                e.printStackTrace();
            }
            //3.判断是否获取成功
            if (result != null && result.success && result.content != null && !result.content.equals("")) {
                try {
                    //4.获取相应的模版
                    ret = mGson.fromJson(result.content, clz);
                } catch (Exception e) {
                    e.printStackTrace();
                    //当服务器返回数据不正常的时候,返回缓存数据
                    ret = tCache;
                    return ret;
                }
                //5.设置缓存
                try {
                    // Runs only when parsing succeeded, so content Gson could not read keeps the
                    // cached entry.
                    acu.setDiskCache(key, result.content);//存入磁盘中
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 通过ＧＥＴ方式获取相应的列表的缓存数据
     */
    public static <T> List<T> getResultListByGet(String requestURL,
                                                 Map<String, Object> params, String key, Handler handler, int msgwhat,
                                                 Class<T> cls) {
        // Fills ret from an unexpired cached JSON array and posts a copy to handler, then goes to
        // the network. It returns null when offline or when the request fails, so in those cases
        // the cached items reach the caller only through the message. On success it returns the
        // parsed response list, or the cached items when the response contains no brackets.
        String cacheContent = null;
        // 缓存数据与http_get返回的数据共用的列表
        List<T> ret = new ArrayList<T>();
        // 初始化处理Json的类--Gson类
        Gson mGson = new Gson();
        CacheUtils acu = CacheUtils.getInstance();
        try {
            //判断缓存是否过期，如果没有过期，获取相应的缓存数据
            if (!acu.isCacheDataFailure(key, 120)) {
                cacheContent = acu.getDiskCache(key);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The bracket test is only a substring check: any text containing both '[' and ']' passes
        // it, and the real validation is done by the JSONArray constructor.
        if (!StringUtils.isEmpty(cacheContent) && cacheContent.contains("[") && cacheContent.contains("]")) {
            // 如果缓存不为空而且格式为JSON数组格式
            try {
                //加入到JSONArray中去
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(cacheContent);
                    // 对JSONArray数组进行遍历,转成JSON字符串之后利用GSON解析填入到数组中
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString returns each element's JSON text, so the elements are handed
                        // to Gson one by one; [{"a":1},{"a":2}] leads to two separate fromJson
                        // calls. A Gson failure here is a runtime exception that the outer catch
                        // takes, which also skips posting the message.
                        ret.add(mGson.fromJson(jsonArray.getString(i), cls));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //发送缓存数据
                if (ret != null) {
                    // The message carries a copy, so clearing and refilling ret below when the
                    // network returns an array leaves the receiver's list as the cache had it.
                    handler.obtainMessage(msgwhat, new ArrayList<T>(ret))
                            .sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace(); //需要，防止由于GSON反射出错而中断运行
            }
        }
        if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            // Offline returns null even though ret may hold cached items.
            ret = null;
        } else {
            Result result = null;
            try {
                result = ApiClient.http_get(requestURL, params, true, true);
            } catch (AppException e) {
                e.printStackTrace();
            }

            //2.http_get是否调用成功
            if (result != null && result.success && result.content != null && !result.content.equals("")) {
                //3.判断返回数据的类型
                if (!StringUtils.isEmpty(result.content) && result.content.contains("[") && result.content.contains("]")) {
                    try {//4.获取http_get返回的数据
                        //4.1 清空用于获取返回数据的列表
                        ret.clear();

                        try {
                            //4.2 创建用于存储JSONArray数组的JSONArray对象
                            JSONArray jsonArray = new JSONArray(result.content);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                ret.add(mGson.fromJson(jsonArray.getString(i), cls));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace(); //需要，防止由于GSON反射出错而中断运行
                    }
                }

                //5.设置缓存
                try {
                    //将http_get()函数返回的数据放入到缓存中
                    acu.setDiskCache(key, result.content);//存入磁盘中
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed request also returns null, which discards any cached items already
                // posted.
                ret = null;
            }
        }

        return ret;
    }

    /**
     * 通过ＧＥＴ方式获取相应的列表的缓存数据
     *
     * @param requestURL    资源网址
     * @param params        请求参数
     * @param key           缓存的Key值
     * @param handler
     * @param msgwhat       消息代码
     * @param effectiveTime 缓存有效时长(小时)
     * @param cls           资源CLASS
     * @param <T>
     * @return
     */
    public static <T> List<T> getResultListByGetLimitTime(String requestURL,
                                                          Map<String, Object> params, String key, Handler handler,
                                                          int msgwhat, int effectiveTime, Class<T> cls) {
        // Unlike the other list methods, this one reads the cache before checking its age, and
        // then uses the age to decide. A fresh cached array is returned directly with no message
        // and no network call. A stale one is posted to handler as a copy and then replaced by the
        // network result, as in getResultListByGet.
        String cacheContent = null;
        // 缓存数据与http_get返回的数据共用的列表
        List<T> ret = new ArrayList<T>();
        // 初始化处理Json的类--Gson类
        Gson mGson = new Gson();
        CacheUtils acu = CacheUtils.getInstance();
        try {
            cacheContent = acu.getDiskCache(key);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // When the cache is empty or not array-shaped, nothing is posted and there is no early
        // return, so the method always goes to the network in that case.
        if (!StringUtils.isEmpty(cacheContent) && cacheContent.contains("[") && cacheContent.contains("]")) {
            // 如果缓存不为空而且格式为JSON数组格式
            try {
                //加入到JSONArray中去
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(cacheContent);
                    // 对JSONArray数组进行遍历,转成JSON字符串之后利用GSON解析填入到数组中
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ret.add(mGson.fromJson(jsonArray.getString(i), cls));
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                //发送缓存数据
                if (ret != null) {
                    // 缓存未过期时直接返回缓存数据
                    if (!acu.isCacheDataFailure(key, 60 * effectiveTime))
                        return ret;
                    handler.obtainMessage(msgwhat, new ArrayList<T>(ret))
                            .sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace(); //需要，防止由于GSON反射出错而中断运行
            }
        }
        // From here the flow matches getResultListByGet: null when offline or when the request
        // fails, otherwise the parsed response array, and the raw content is cached whenever the
        // request succeeds.
        if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            ret = null;
        } else {
            Result result = null;
            try {
                result = ApiClient.http_get(requestURL, params, true, true);
            } catch (AppException e) {
                e.printStackTrace();
            }

            //2.http_get是否调用成功
            if (result != null && result.success && result.content != null && !result.content.equals("")) {
                //3.判断返回数据的类型
                if (!StringUtils.isEmpty(result.content) && result.content.contains("[") && result.content.contains("]")) {
                    try {//4.获取http_get返回的数据
                        //4.1 清空用于获取返回数据的列表
                        ret.clear();

                        try {
                            //4.2 创建用于存储JSONArray数组的JSONArray对象
                            JSONArray jsonArray = new JSONArray(result.content);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                ret.add(mGson.fromJson(jsonArray.getString(i), cls));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace(); //需要，防止由于GSON反射出错而中断运行
                    }
                }

                //5.设置缓存
                try {
                    //将http_get()函数返回的数据放入到缓存中
                    acu.setDiskCache(key, result.content);//存入磁盘中
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * 通过ＧＥＴ方式获取相应的列表数据
     *
     * @param requestURL 资源网址
     * @param params     请求参数
     * @param cls        资源CLASS
     * @param <T>
     * @return
     */
    public static <T> List<T> getResultListByGet(String requestURL,
                                                 Map<String, Object> params, Class<T> cls) {
        // A network-only variant with no cache and no handler. It returns an empty list, not null,
        // when offline, when the request fails or when the content has no brackets, so these cases
        // cannot be told apart from the return value alone.
        Result result = null;
        // http_get调用获取返回的数据
        List<T> ret = new ArrayList<T>();

        // 初始化处理Json的类--Gson类
        Gson mGson = new Gson();

        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            try {
                result = ApiClient.http_get(requestURL, params, true, true);
            } catch (AppException e) {
                e.printStackTrace();
            }
        }

        //2.http_get是否调用成功
        if (result != null && result.success && result.content != null && !result.content.equals("")) {
            try {
                //3.判断返回数据的类型
                if (!StringUtils.isEmpty(result.content) && result.content.contains("[") && result.content.contains("]")) {
                    try {//4.获取http_get返回的数据
                        //4.1 清空用于获取返回数据的列表
                        ret.clear();

                        //4.2 创建用于存储JSONArray数组的JSONArray对象
                        JSONArray jsonArray = new JSONArray(result.content);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            ret.add(mGson.fromJson(jsonArray.getString(i), cls));
                        }
                    } catch (JSONException e) {
                        // Logs the whole response text under a fixed tag; ret keeps whatever was
                        // added before the exception.
                        LogUtils.error("JSON ARRAY EROR--->", result.content);
                    }
                }

            } catch (Exception e) {
                // Gson runtime errors on an element land here and leave ret with the elements
                // parsed before the failing one.
                e.printStackTrace(); //需要，防止由于GSON反射出错而中断运行
            }
        }

        return ret;
    }

    /**
     * 通过ＧＥＴ方式获取相应的列表的缓存数据
     *
     * @param requestURL 资源网址
     * @param params     请求参数
     * @param key        缓存的Key值
     * @param cls        资源CLASS
     * @param <T>
     * @return
     */
    public static <T> List<T> getResultListByGet(String requestURL,
                                                 Map<String, Object> params, String key, Class<T> cls) {
        // A synchronous cache-then-network variant without a handler. ret starts with the
        // unexpired cached array, and a successful array response replaces it. When offline or
        // when the request fails, the cached items are returned as they are, so the return value
        // is never null.
        Result result = null;
        String cacheContent = null;
        // 缓存数据与http_get返回的数据共用的列表
        List<T> ret = new ArrayList<T>();
        // 初始化处理Json的类--Gson类
        Gson mGson = new Gson();
        CacheUtils acu = CacheUtils.getInstance();
        try {
            //判断缓存是否过期，如果没有过期，获取相应的缓存数据
            if (!acu.isCacheDataFailure(key, 120)) {
                cacheContent = acu.getDiskCache(key);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (!StringUtils.isEmpty(cacheContent) && cacheContent.contains("[") && cacheContent.contains("]")) {
            // 如果缓存不为空而且格式为JSON数组格式
            try {
                //加入到JSONArray中去
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(cacheContent);
                    // 对JSONArray数组进行遍历,转成JSON字符串之后利用GSON解析填入到数组中
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ret.add(mGson.fromJson(jsonArray.getString(i), cls));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace(); //需要，防止由于GSON反射出错而中断运行
            }
        }
        // This info log runs on every call, whatever happened in the cache step.
        LogUtils.info("JSON", "出现问题继续执行");
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            try {
                result = ApiClient.http_get(requestURL, params, true, true);
            } catch (AppException e) {
                e.printStackTrace();
            }
        }

        //2.http_get是否调用成功
        if (result != null && result.success && result.content != null && !result.content.equals("")) {
            // Content is cached only when it is array-shaped and ret is non-empty, so content that
            // was not an array leaves the cached entry, while ret keeps the cached items.
            try {
                //3.判断返回数据的类型
                if (!StringUtils.isEmpty(result.content) && result.content.contains("[") && result.content.contains("]")) {
                    // Content with brackets clears the cached items first, so a response of []
                    // returns an empty list and, by the check below, is not written to the cache.
                    try {//4.获取http_get返回的数据
                        //4.1 清空用于获取返回数据的列表
                        ret.clear();

                        //4.2 创建用于存储JSONArray数组的JSONArray对象
                        JSONArray jsonArray = new JSONArray(result.content);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            ret.add(mGson.fromJson(jsonArray.getString(i), cls));
                        }
                    } catch (JSONException e) {
                        LogUtils.error("JSON ARRAY EROR--->", result.content);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace(); //需要，防止由于GSON反射出错而中断运行
            }

            //5.设置缓存
            try {
                //将http_get()函数返回的数据放入到缓存中
                if (!ret.isEmpty() && result.content.contains("[") && result.content.contains("]"))
                    acu.setDiskCache(key, result.content);//存入磁盘中
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 通过GET方式获取一个单个的model并处理缓存
     *
     * @param url    地址
     * @param params 参数
     * @param key    缓存的Key值
     * @param clz    Class
     * @param <T>
     * @return
     */
    public static <T> T getResultModelByGet(String url,
                                            Map<String, Object> params, String key, Class<T> clz) {
        //1.设置缓存
        Result result = null;
        // Returns the cached model when offline or when the request fails. A response that fails
        // to parse also leaves the cached model in ret, and its content is not written to the
        // cache.
        String cacheContent = null;
        // ret is set from the cached model first and is overwritten only by a response that
        // parses, which is how the cached fallback survives a failed or unparsable request.
        T ret = null;
        CacheUtils acu = CacheUtils.getInstance();
        Gson mGson = new Gson();
        try {
            //2.获取判断缓存是否失效,确定是否要使用缓存
            if (!acu.isCacheDataFailure(key, 120))//判断缓存是否过期
                //4.通过本地缓存获取相应的字符串
                cacheContent = acu.getDiskCache(key);//从磁盘中获取数据
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // A cached string that Gson cannot read leaves ret null, so that case returns null unless
        // the network step succeeds.
        if (!StringUtils.isEmpty(cacheContent)) {
            try {
                //5.如果不为空，返回相应的模版
                ret = mGson.fromJson(cacheContent, clz);
            } catch (Exception e) {
                e.printStackTrace(); //需要，防止由于GSON反射出错而中断运行
            }
        }

        //1.判断是否需要联网,用于检查联网,并获取数据
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            try {
                //2.获取用于请求的结果
                result = ApiClient.http_get(url, params, true, true);
            } catch (AppException e) {
                e.printStackTrace();
            }
            //3.判断是否获取成功
            if (result != null && result.success && result.content != null && !result.content.equals("")) {
                try {
                    //4.获取相应的模版
                    ret = mGson.fromJson(result.content, clz);
                } catch (Exception e) {
                    //当服务器返回数据不正常的时候,返回缓存数据
                    e.printStackTrace();
                    return ret;
                }
                //5.设置缓存
                try {
                    // Writes the raw response only after it parsed, replacing the entry that the
                    // next call will read within the 120 age limit.
                    acu.setDiskCache(key, result.content);//存入磁盘中
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 通过GET方式获取一个单个的model
     *
     * @param url    地址
     * @param params 参数
     * @param clz    Class
     * @param <T>
     * @return
     */
    public static <T> T getResultModelByGet(String url,
                                            Map<String, Object> params, Class<T> clz) {
        // No cache: returns the parsed model, or null when offline, when http_get throws or
        // reports failure, or when Gson cannot parse the content.
        Result result = null;
        T ret = null;
        Gson mGson = new Gson();

        //1.判断是否需要联网,用于检查联网,并获取数据
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            try {
                //2.获取用于请求的结果
                result = ApiClient.http_get(url, params, true, true);
            } catch (AppException e) {
                e.printStackTrace();
            }
            //3.判断是否获取成功
            if (result != null && result.success && result.content != null && !result.content.equals("")) {
                try {
                    //4.获取相应的模版
                    ret = mGson.fromJson(result.content, clz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 通过Post方式获取一个单个的model
     *
     * @param url    地址
     * @param params 参数
     * @param files  文件类型的参数
     * @param clz    Class
     * @param <T>
     * @return
     */
    public static <T> T getResultByPost(String url, Map<String, Object> params, Map<String, File> files, Class<T> clz) {
        // Sends params and files through the four-argument ApiClient._post with false as its last
        // flag, and parses the content into clz. The result is null when offline, when the request
        // fails or when Gson cannot parse the content; no cache is used.
        Result result = null;
        T ret = null;
        Gson mGson = new Gson();

        //1.判断是否需要联网,用于检查联网,并获取数据
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            try {
                //2.获取用于请求的结果
                result = ApiClient._post(url, params, files, false);
            } catch (AppException e) {
                e.printStackTrace();
            }
            //3.判断是否获取成功
            if (result != null && result.success && result.content != null && !result.content.equals("")) {
                try {
                    //4.获取相应的模版
                    ret = mGson.fromJson(result.content, clz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * GET方式请求网址
     *
     * @param url    请求链接
     * @param params 请求参数
     * @return 请求结果
     */
    public static Result getResultOnly(String url,
                                       Map<String, Object> params) {
        // Returns the raw Result from http_get, whose last flag is false here unlike the other GET
        // wrappers, and checks neither success nor content, so callers must inspect result.success
        // themselves. The return is null only when offline or when http_get throws.
        Result result = null;
        Result ret = null;

        //1.判断是否需要联网,用于检查联网
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            try {
                //2.获取用于请求的结果
                result = ApiClient.http_get(url, params, true, false);
            } catch (AppException e) {
                e.printStackTrace();
            }
            //3.判断请求是否成功
            if (result != null)
                ret = result;
        }
        return ret;
    }

    /**
     * POST方式请求网址
     *
     * @param url    请求链接
     * @param params 请求参数
     * @param files  文件参数
     * @return 请求结果
     */
    public static Result getResultByPost(String url, Map<String, Object> params, Map<String, File> files) {
        // Returns the raw Result only when it succeeded with non-empty content, and null
        // otherwise; there is no parsing and no cache.
        Result result = null;
        Result ret = null;

        //1.判断是否需要联网,用于检查联网
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            try {
                //2.获取用于请求的结果
                result = ApiClient._post(url, params, files, false);
            } catch (AppException e) {
                e.printStackTrace();
            }
            //3.判断请求是否成功
            if (result != null && result.success
                    && result.content != null && !result.content.equals("")) {
                ret = result;
            }
        }
        return ret;
    }

    /**
     * POST方式请求网址
     *
     * @param url    请求链接
     * @param params 请求参数
     * @return 请求结果
     */
    public static Result getResultByPost(String url, Map<String, Object> params) {
        // Behaves like the file-upload overload, with files passed to _post as null.
        Result result = null;
        Result ret = null;

        //1.判断是否需要联网,用于检查联网
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            try {
                //2.获取用于请求的结果
                result = ApiClient._post(url, params, null, false);
            } catch (AppException e) {
                e.printStackTrace();
            }
            //3.判断请求是否成功
            if (result != null && result.success && result.content != null && !result.content.equals("")) {
                ret = result;
            }
        }
        return ret;
    }

    /**
     * 通过Post方式获取一个单个返回的Model
     *
     * @param url    地址
     * @param params 参数
     * @param clz    Class
     * @param <T>
     * @return
     */
    public static <T> T getResultModelByPost(String url,
                                             Map<String, Object> params, Class<T> clz) {
        // The only wrapper here that calls the five-argument _post, with two true flags. Its
        // response handling matches the uncached GET model path: the parsed model, or null when
        // offline, when the request fails or when the content cannot be parsed.
        Result result = null;
        T ret = null;
        Gson mGson = new Gson();

        //1.判断是否需要联网,用于检查联网,并获取数据
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            try {
                //2.获取用于请求的结果
                result = ApiClient._post(url, params, null, true, true);
            } catch (AppException e) {
                e.printStackTrace();
            }
            //3.判断是否获取成功
            if (result != null && result.success && result.content != null && !result.content.equals("")) {
                try {
                    //4.获取相应的模版
                    ret = mGson.fromJson(result.content, clz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


}
