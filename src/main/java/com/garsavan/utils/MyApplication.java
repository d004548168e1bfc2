package com.garsavan.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app-wide preferences and the one Volley queue that every request and image goes
 * through. When the system property news.server is set (e.g. http://127.0.0.1:8080), the scheme
 * and host of every request are replaced by it; unset, URLs are called as written.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private SharedPreference sharedPreference;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sharedPreference = new SharedPreference(this);
        requestQueue = Volley.newRequestQueue(this, new HurlStack(url -> {
            String server = System.getProperty("news.server");
            return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
        }));
    }

    public static SharedPreference getAppSharedPreference() {
        return instance.sharedPreference;
    }

    public static RequestQueue getRequestQueue() {
        return instance.requestQueue;
    }

    /**
     * Loads the image at url into imageView; the progress bar, if any, is hidden once it is there.
     */
    public static void setImageView(ProgressBar progressBar, ImageView imageView, String url) {
        instance.requestQueue.add(new ImageRequest(url, bitmap -> {
            imageView.setImageBitmap(bitmap);
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565,
                error -> Log.d("WebApp", "image " + url + " " + error)));
    }
}
