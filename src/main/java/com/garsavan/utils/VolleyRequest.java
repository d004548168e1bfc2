package com.garsavan.utils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

/**
 * A GET of a URL through the app's Volley queue; the answer arrives on the main thread.
 */
public class VolleyRequest {

    public interface OnStringResponseListner {
        void onResponse(String response);

        void onError(String error);
    }

    public void getResponse(String url, OnStringResponseListner listener) {
        MyApplication.getRequestQueue().add(new StringRequest(Request.Method.GET, url,
                listener::onResponse, error -> listener.onError(error.toString())));
    }
}
