/*
 * Opens the page whose URL was last saved under LAST_CALLED_URL in a WebView with JavaScript on,
 * so a caller must store that preference before starting the screen.
 */
package com.garsavan.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.garsavan.R;
import com.garsavan.utils.MyApplication;

/**
 * The in-app browser: opens the URL stored in LAST_CALLED_URL and keeps the links it follows.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links the page follows loading inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(MyApplication.getAppSharedPreference().getString("LAST_CALLED_URL"));
    }
}
