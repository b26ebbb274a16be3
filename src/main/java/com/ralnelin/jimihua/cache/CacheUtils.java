/*
 * Disk cache for request replies. setDiskCache writes a key's string as UTF-8 to cache/data under
 * the key's MD5, and getDiskCache reads it back whatever its age. isCacheDataFailure decides
 * freshness only from the file's modification time, so it and the reader are independent calls.
 */
package com.ralnelin.jimihua.cache;

import com.ralnelin.jimihua.common.ReaderApplication;
import com.ralnelin.jimihua.util.EncryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps request replies on disk, one file per key under the app's cache directory. An entry's age
 * is the time since its file was last written.
 */
public class CacheUtils {
    private static final String CACHE_DIR_NAME = "data";
    private static final String CHARSET = "UTF-8";

    /**
     * Holds no state; every caller gets the same empty instance.
     */
    private static CacheUtils cacheUtils;

    private CacheUtils() {
    }

    public static synchronized CacheUtils getInstance() {
        if (cacheUtils == null) {
            cacheUtils = new CacheUtils();
        }
        return cacheUtils;
    }

    /**
     * 判断缓存是否过期
     *
     * @param effectiveTime 有效时长(分钟)
     * @return true when the entry is missing or older than effectiveTime minutes
     */
    public boolean isCacheDataFailure(String key, int effectiveTime) {
        File file = getCacheFile(key);
        // Example: effectiveTime 30 gives 30 * 60 * 1000L = 1800000 ms, and the long literal keeps
        // the product in long arithmetic; with 0, an entry written in an earlier millisecond is
        // already stale.
        return !file.exists()
                || System.currentTimeMillis() - file.lastModified() > effectiveTime * 60 * 1000L;
    }

    /**
     * Stores data under key, replacing the old entry and restarting its age.
     */
    public void setDiskCache(String key, String data) throws IOException {
        File file = getCacheFile(key);
        File dir = file.getParentFile();
        // The directory is made on first write; if it cannot be made the call throws instead of
        // writing.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes(CHARSET));
        } finally {
            out.close();
        }
    }

    /**
     * @return the data stored under key, whatever its age, or null when there is none
     */
    public String getDiskCache(String key) {
        File file = getCacheFile(key);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // The whole content is decoded at once, so a multi-byte UTF-8 character split
                // across two buffer reads comes out intact.
                return out.toString(CHARSET);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Read failures are logged and treated like a missing entry.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keys may hold any characters, so the file is named by the key's MD5.
     */
    private File getCacheFile(String key) {
        // ReaderApplication.onCreate must have run, since getInstance supplies the cache
        // directory.
        File dir = new File(ReaderApplication.getInstance().getCacheDir(), CACHE_DIR_NAME);
        return new File(dir, new EncryptUtils().getMD5Str(key));
    }
}
