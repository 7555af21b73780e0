/*
 * onCreate stores the instance in a static field, so getInstance returns it from any screen after
 * the application starts. The request queue and image loader are built on first use. The loader
 * sends its fetches through that same queue and keeps decoded bitmaps in memory by URL.
 */
package com.mitanex;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * The application: one Volley request queue and image loader for every screen. Screen views and
 * events only go to the log, as no analytics service is used.
 */
public class AppController extends Application {

    private static final String TAG = "AppController";
    /**
     * Null until onCreate runs.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Responses are cached on disk in a volley folder under the app's cache directory.
            // HurlStack sends requests over HttpURLConnection.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            // The queue handles no request until it is started.
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Uses LruCache's default size of one per entry, so at most 50 bitmaps stay in memory
            // and the least recently used one is dropped first.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
            // Adapts the LruCache to the ImageCache interface that Volley's ImageLoader calls.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public void trackScreenView(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Log.d(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
