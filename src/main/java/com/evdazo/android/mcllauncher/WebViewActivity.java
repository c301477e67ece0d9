/*
 * Creates a web view with JavaScript turned on and keeps link navigation inside it through a plain
 * WebViewClient. It exposes a StandAloneWebViewInterface bound to this activity as the page
 * object, then loads the url extra.
 */
package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web application of the desktop: loads the "url" extra in a web view whose pages reach
 * the engine's named variables through StandAloneWebViewInterface (JavaScript object "mcl").
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The bridge is added before loadUrl so the first page loaded already sees it.
        webView.addJavascriptInterface(new StandAloneWebViewInterface(this), "mcl");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
