/*
 * Makes local ids from a random UUID with its dashes removed, which leaves 32 hex digits.
 */
package com.ralnelin.jimihua.db.dao;

import java.util.UUID;

/**
 * Local ids for drafts (books, ideas) that the server has not numbered yet; the server's id
 * replaces them after the first backup.
 */
public class CreateIdUtil {

    /**
     * @return a new id, unique on this device, made of 32 hex digits
     */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
