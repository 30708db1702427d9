/*
 * Shows a web page in a WebView with JavaScript and DOM storage on, keeps navigation inside the
 * view, and lets back walk the page history before the screen closes.
 */
package com.beldevia.colligate;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvinor.util.StringUtil;

/**
 * Shows the page at extra "url" under the header text of extra "title".
 */
public class WebActivity extends BaseAppActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initBase();
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        TextView txtTitle = findViewById(R.id.title);
        txtTitle.setText(StringUtil.isNull(title, ""));

        webView = findViewById(R.id.web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen.
        webView.setWebViewClient(new WebViewClient());
        // When the url extra fails this check nothing loads, and only the title shows.
        if (!StringUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited in the view; only at the first page does it close
        // the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView's resources before the activity goes.
            webView.destroy();
        }
        super.onDestroy();
    }
}
