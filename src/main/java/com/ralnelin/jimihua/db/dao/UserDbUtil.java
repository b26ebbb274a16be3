/*
 * Wraps the FinalDb ORM for the User table and the stored encrypted uid that marks the current
 * login. Each method opens FinalDb with the given context; lookups by name and password or by
 * encrypted id build where clauses whose single quotes are doubled by escapeSql. The encrypted uid
 * is read from the USER_CONFIG preferences, and the three file caches embed it in their paths, so
 * deleteUser clears it and then drops those caches' singletons.
 */
package com.ralnelin.jimihua.db.dao;

import android.content.Context;

import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.common.SharePreferenceUtils;
import com.ralnelin.jimihua.db.orm.FinalDb;

public class UserDbUtil {

    public static void saveOrUpdateUser(Context context, User user) {
        FinalDb db = FinalDb.create(context);
        db.saveOrUpdate(user);
    }


    public static void deleteUser(Context context, User user) {
        FinalDb db = FinalDb.create(context);
        db.delete(user);
        // Clearing encryptId makes getEcryptUid return an empty string, and the destroy calls
        // below make each cache rebuild its path on next use.
        SharePreferenceUtils.putString(context, "USER_CONFIG", "encryptId", "");
        //清除 用户相关的数据

        BookCacheUtil.destroy();
        BookMenuCacheUtil.destroy();
        IdeaCacheUtil.destroy();
    }

    public static User queryUser(Context context, String userName, String password) {
        FinalDb db = FinalDb.create(context);
        // escapeSql doubles quotes, so O'Neil becomes O''Neil and stays inside the quoted literal.
        return db.findModelByWhere(User.class, "userName='" + escapeSql(userName)
                + "' and password='" + escapeSql(password) + "'");
    }

    public static User queryUserById(Context context, String uid) {
        FinalDb db = FinalDb.create(context);
        return db.findById(uid, User.class);
    }

    public static User queryUserByEncryptId(Context context, String encryptUid) {
        FinalDb db = FinalDb.create(context);
        return db.findModelByWhere(User.class, "encryptId='" + escapeSql(encryptUid) + "'");
    }

    /**
     * @param context 检查是否存在用户
     * @return true 存在 false 不存在
     */
    public static boolean checkUserExist(Context context) {

        // True only when the stored encrypted id matches a saved User row.
        String encryptUid = SharePreferenceUtils.getString(context, "USER_CONFIG", "encryptId");

        return queryUserByEncryptId(context, encryptUid) != null;

    }

    /**
     * 获取编码后的uid,如果没有登录则返回空字符串
     */
    public static String getEcryptUid() {
        // Read from preferences on each call through the application instance, so no Context is
        // needed.
        String encryptUid = SharePreferenceUtils.getString(ReaderApplication.getInstance(), "USER_CONFIG", "encryptId");

        // Null is turned into an empty string, so callers never receive null.
        if (encryptUid == null || encryptUid.equals("")) {
            encryptUid = "";
        }
        return encryptUid;
    }


    public static User getCurrentUser(Context context) {
        String encryptUid = getEcryptUid();
        if (encryptUid != null)
            return queryUserByEncryptId(context, encryptUid);
        return null;
    }

    // 转义单引号，防止SQL注入
    private static String escapeSql(String value) {
        // Null passes through unchanged; otherwise every ' becomes ''.
        return value == null ? null : value.replace("'", "''");
    }

}
