/*
 * Loads one page in a WebView under a toolbar whose title follows the page's title and whose back
 * arrow finishes the activity.
 */
package com.vellatra.enterprise.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;

/**
 * 显示网页 (协议), 地址由 "url" 传入
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar_web);
        WebView webView = findViewById(R.id.wvWeb);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The title arrives asynchronously once the page reports it, so until then the toolbar
        // keeps its default title.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar.setTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web;
    }
}
