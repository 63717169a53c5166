package com.ixsatro.rectools.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsatro.rectools.R;

/**
 * Shows a web page of the app, such as the FAQ: the "title" extra in the header, the "url" extra in
 * the page.
 */
public class RecForumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rec_forum);
        setBarTitle(getIntent().getStringExtra("title"));
        setLeftTitleOnClick();
        WebView webView = (WebView) findViewById(R.id.forum_web_view);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
