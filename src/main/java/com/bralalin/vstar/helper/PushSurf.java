/*
 * Displays a push message's link in an embedded browser with JavaScript on. WebChromeHandler kind
 * 2 gets this activity, whose progressBar and titleView fields are public for it; the close button
 * just finishes.
 */
package com.bralalin.vstar.helper;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralalin.vstar.R;

import app.playtime.WebChromeHandler;

/** Shows the link of a push message ("url" extra); the page title and progress come from WebChromeHandler 2. */
public class PushSurf extends BaseActivity {

    public ProgressBar progressBar;
    public TextView titleView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_surf);
        applyContentPadding(findViewById(R.id.contentPadding));
        progressBar = findViewById(R.id.push_surf_progressBar);
        titleView = findViewById(R.id.push_surf_title);
        WebView webView = findViewById(R.id.push_surf_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeHandler(this, 2));
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.push_surf_close).setOnClickListener(v -> finish());
    }
}
