/*
 * Shows a local HTML page from the app's assets in a JavaScript-enabled WebView, loading it when
 * the activity is created.
 */
package com.prisabex.tahlil.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.prisabex.tahlil.R;

public class InputArwahActivity extends AppCompatActivity {
    private WebView webView;
    private boolean isWebViewLoaded = false; // Track WebView state

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_arwah);

        // Initialize WebView
        webView = findViewById(R.id.webView);

        // Configure WebView only once
        loadWebView();
    }

    /**
     * Guarded by isWebViewLoaded, so within one activity instance the settings change and loadUrl
     * run only on the first call, and later calls keep the current page.
     */
    private void loadWebView() {
        if (!isWebViewLoaded) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true); // Enable JavaScript
            webSettings.setDomStorageEnabled(true); // The page keeps the arwah names in localStorage
            webView.loadUrl("file:///android_asset/index.html");
            isWebViewLoaded = true; // Mark WebView as loaded
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
