/*
 * Image loader shared across the app. doDisplay first checks a memory cache sized to an eighth of
 * the heap limit. It sends misses to a three-thread pool that loads, optionally rounds and caches
 * the bitmap, then posts it back to the main thread. The requests map, touched only on the main
 * thread, keeps each view's latest key so a stale result is dropped. http(s) addresses are
 * downloaded once into cache/images under their MD5 and decoded from there; local paths are
 * decoded directly, both scaled to fit the screen.
 */
package com.ralnelin.jimihua.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ralnelin.jimihua.util.EncryptUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from http(s) addresses or local file paths on background threads and shows them in
 * ImageViews. Loaded bitmaps are kept in memory, downloaded files in the app's cache directory.
 * <p>
 * Call display methods on the main thread. When a list row is reused for another address before
 * the old image arrives, the old image is not shown.
 */
public class FinalBitmap {
    private static final String CACHE_DIR_NAME = "images";
    private static final int THREAD_COUNT = 3;
    /**
     * Connect and read timeouts in milliseconds, 15 seconds each.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static final int FADE_IN_TIME = 300;

    /**
     * The single instance, replaced by create only when it is called with a different application
     * context.
     */
    private static FinalBitmap finalBitmap;

    private final Context context;
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last request of each ImageView (main thread only).
     */
    private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

    private FinalBitmap(Context context) {
        this.context = context;
        // The budget is in bytes: with a 256 MB heap limit, maxMemory / 8 allows 32 MB of bitmaps
        // before the least recently used are dropped.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts entries in bytes to match the byte budget; a 100x100 ARGB_8888 bitmap
                // counts 40000.
                return bitmap.getByteCount();
            }
        };
        executor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "FinalBitmap");
                // Daemon threads do not keep the process alive for pending loads.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Returns the loader of the application the context belongs to.
     */
    public static synchronized FinalBitmap create(Context context) {
        Context appContext = context.getApplicationContext();
        // Tied to the application context, so the loader never holds an activity; after the first
        // call the identity check normally passes.
        if (finalBitmap == null || finalBitmap.context != appContext) {
            finalBitmap = new FinalBitmap(appContext);
        }
        return finalBitmap;
    }

    public void display(ImageView imageView, String uri, BitmapDisplayConfig config) {
        doDisplay(imageView, uri, config, false);
    }

    /**
     * @param round true to show the image cropped to a circle (avatars)
     */
    public void displayRound(ImageView imageView, String uri, BitmapDisplayConfig config, boolean round) {
        doDisplay(imageView, uri, config, round);
    }

    /**
     * Drops the bitmaps kept in memory; files on disk stay.
     */
    public void clearMemeoryCache() {
        memoryCache.evictAll();
    }

    private void doDisplay(final ImageView imageView, final String uri, final BitmapDisplayConfig config,
                           final boolean round) {
        // For a null or empty address the failure image shows at once, and dropping the view's
        // entry makes any earlier load for this view be discarded on return.
        if (uri == null || uri.length() == 0) {
            requests.remove(imageView);
            imageView.setImageBitmap(config.getLoadfailBitmap());
            return;
        }
        // Round and square versions of one address are cached apart: address X is stored under X
        // and under round:X.
        final String key = round ? "round:" + uri : uri;
        // Recorded before the cache lookup, so an older load still running for this view sees a
        // different key and is discarded.
        requests.put(imageView, key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The placeholder shows while a pool thread does the work.
        imageView.setImageBitmap(config.getLoadingBitmap());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; loadBitmap returns null on any download or decode
                // failure.
                Bitmap bitmap = loadBitmap(uri);
                if (bitmap != null) {
                    if (round) {
                        bitmap = toRound(bitmap);
                    }
                    // Only successes are cached, so a failed address is tried again the next time
                    // it is displayed.
                    memoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view has been given another image meanwhile.
                        if (!key.equals(requests.get(imageView))) {
                            return;
                        }
                        // Cleared once delivered; the WeakHashMap also drops entries for views
                        // that have been garbage-collected.
                        requests.remove(imageView);
                        if (result == null) {
                            imageView.setImageBitmap(config.getLoadfailBitmap());
                            return;
                        }
                        imageView.setImageBitmap(result);
                        // Fade-in wins over a user animation set on the same config.
                        if (config.getAnimationType() == BitmapDisplayConfig.ANIMATION_TYPE_FADE_IN) {
                            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                            fadeIn.setDuration(FADE_IN_TIME);
                            imageView.startAnimation(fadeIn);
                        } else if (config.getAnimation() != null) {
                            imageView.startAnimation(config.getAnimation());
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes a local file, or the cached download of an http(s) address (downloading it first
     * when needed).
     *
     * @return the bitmap, or null when it cannot be had
     */
    private Bitmap loadBitmap(String uri) {
        String path;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            // The file name is the MD5 of the full address, so one address always maps to one
            // file, and an existing file is reused whatever its age.
            File file = new File(new File(context.getCacheDir(), CACHE_DIR_NAME), new EncryptUtils().getMD5Str(uri));
            if (!file.exists()) {
                try {
                    download(uri, file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            path = file.getPath();
        } else {
            path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
        }
        return decodeFile(path);
    }

    /**
     * Saves the address's content to file; the file appears only once complete.
     */
    private static void download(String uri, File file) throws IOException {
        // The result of mkdirs is not checked; a missing directory shows up as the
        // FileOutputStream failing.
        file.getParentFile().mkdirs();
        // The thread id in the temp name stops two pool threads downloading the same address from
        // writing into one temp file.
        File temp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // The rename comes only after the whole body is written, so file.exists() in loadBitmap
        // never sees a partial download.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot write " + file);
        }
    }

    /**
     * Decodes the file scaled down by powers of two until it is no larger than the screen.
     */
    private Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight without allocating
        // pixels; for an undecodable file both stay -1, the loop stops at 1 and the second decode
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        options.inSampleSize = 1;
        // Example: a 4000x3000 image on a 1920x1080 screen gives maxSide 1920; 4000 and 2000
        // exceed it, 1000 does not, so inSampleSize is 4 and the result is 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * @return the middle square of source cropped to a circle
     */
    private static Bitmap toRound(Bitmap source) {
        // The circle's side is the shorter edge, e.g. 300 for a 400x300 source.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the source so its middle square lands at the origin: for 400x300 the shader shifts
        // 50 pixels left and 0 up.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // The circle is centred in the square with radius size/2; pixels outside it stay
        // transparent in the ARGB_8888 output.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
