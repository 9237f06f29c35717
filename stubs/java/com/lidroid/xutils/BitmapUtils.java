// Stand-in for the xUtils 2 image loader; see README.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images over HTTP off the main thread and shows them in views: an ImageView gets the
 * bitmap, any other view gets it as background. Loaded bitmaps are kept in a memory cache.
 * A failed load shows the load-failed image configured at the time display was called.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    /**
     * Loaded bitmaps live only in this memory cache and are lost with the process, while xUtils's
     * BitmapUtils also keeps them in a disk cache by default.
     */
    private final LruCache<String, Bitmap> memoryCache;
    /** The URL each view waits for (main thread only), so a recycled view shows its latest image. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    public void display(final View container, final String url) {
        final int failedImage = loadFailedImage;
        pending.remove(container);
        if (TextUtils.isEmpty(url)) {
            showFailed(container, failedImage);
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            show(container, cached);
            return;
        }
        pending.put(container, url);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            memoryCache.put(url, bitmap);
                        }
                        if (!url.equals(pending.get(container))) {
                            return;
                        }
                        pending.remove(container);
                        if (bitmap != null) {
                            show(container, bitmap);
                        } else {
                            showFailed(container, failedImage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only http and https URLs load here. A local file path or an assets URI makes the URL
     * constructor or the HttpURLConnection cast throw, which gives null and so the load-failed
     * image. The image is also decoded at full size. xUtils, by contrast, reads local files and
     * assets too and scales the bitmap down to the view or screen size.
     */
    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + code + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    Log.w(TAG, "not an image: " + url);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void show(View container, Bitmap bitmap) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static void showFailed(View container, int failedImage) {
        if (failedImage == 0) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageResource(failedImage);
        } else {
            container.setBackgroundResource(failedImage);
        }
    }
}
