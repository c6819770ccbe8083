/*
 * Full-screen WebView page that loads the URL passed through open's intent extra.
 */
package com.lorriria.hsjx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页页面（客服）：WebView 加载传入的地址。
 */
public class WebviewActivity extends Activity {
    private static final String EXTRA_URL = "url";

    public static void open(Context context, String url) {
        // The URL travels as the "url" extra and is read in onCreate.
        context.startActivity(new Intent(context, WebviewActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
