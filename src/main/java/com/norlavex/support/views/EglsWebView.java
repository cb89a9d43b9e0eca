package com.norlavex.support.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web page (the web mode's portal): scripts and DOM storage on, and every link opens in
 * the same view.
 */
public class EglsWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public EglsWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
