/*
 * A process-wide holder for one Volley request queue and one image loader, each created on first
 * use. getInstance() returns the object stored in onCreate, so it is null before the application
 * is created. addToRequestQueue tags every request, so requests can later be cancelled by tag
 * through the queue.
 */
package com.bridavik.mobi.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application object: holds the one Volley queue and image loader that the views share.
 */
public class LauncherApplication extends Application {
    private static LauncherApplication mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static LauncherApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Using the application context keeps the queue from holding on to any single
            // activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Icons are kept in memory, at most 32 of them, on top of Volley's disk cache.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so each bitmap counts as one entry whatever its size
                // in bytes.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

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

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // NewAppUtil passes the request URL as the tag, so all requests to one address share a
        // tag.
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
