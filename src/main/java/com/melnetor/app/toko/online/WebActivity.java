/*
 * Shows, in a full-screen WebView, the page whose address arrives in the starting intent's
 * "openURL" extra.
 */
package com.melnetor.app.toko.online;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);

        webView.loadUrl(getIntent().getStringExtra("openURL"));
    }
}
