package com.briratix.ball8game;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "weburl" extra (the privacy dialog's links) in a full-screen WebView.
 */
public class WebViewActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built without a layout, so the WebView is the content view's only child.
    WebView webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient()); // 在本页面内打开链接
    setContentView(webView);
    webView.loadUrl(getIntent().getStringExtra("weburl"));
  }
}
