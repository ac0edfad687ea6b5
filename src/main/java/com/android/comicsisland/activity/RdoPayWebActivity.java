package com.android.comicsisland.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The carrier's payment page for an order: "TAG" is the page address, "DATA" the request posted to
 * it (the page is simply opened when there is none), "orderNo" the order and "payType" the way of
 * paying chosen.
 */
public class RdoPayWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("TAG");
        String data = getIntent().getStringExtra("DATA");
        if (TextUtils.isEmpty(url)) {
            finish();
        } else if (TextUtils.isEmpty(data)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, data.getBytes());
        }
    }
}
