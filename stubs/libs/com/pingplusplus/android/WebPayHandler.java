// Stand-in for the Ping++ client SDK (com.pingplusplus.android.WebPayHandler): shows a web payment page in a WebView.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.nio.charset.Charset;

public abstract class WebPayHandler {

    protected Activity activity;
    protected WebView webView;
    protected String channel;
    protected String chargeUrl;
    protected ValueCallback<Uri[]> filePathCallback;

    public WebPayHandler(Activity activity, JSONObject charge) {
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        activity.setContentView(webView);
        setupWebClients();
        if (charge != null) {
            initFromJson(charge);
        }
    }

    protected abstract void setupWebClients();

    protected abstract void initFromJson(JSONObject json);

    // loads the page; with post data it is sent as a form POST
    protected void loadUrl(String url, String postData) {
        if (url == null || url.length() == 0) {
            return;
        }
        if (postData == null) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postData.getBytes(Charset.forName("UTF-8")));
        }
    }

    public static class MyWebViewClient extends WebViewClient {

        private final WebPayHandler handler;

        public MyWebViewClient(WebPayHandler handler, WebView webView) {
            this.handler = handler;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            // a payment app's own scheme: hand it to that app
            try {
                handler.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no app for it on this device
            }
            return true;
        }
    }

    public static class MyWebChromeClient extends WebChromeClient {

        protected final WebPayHandler handler;

        public MyWebChromeClient(WebPayHandler handler, WebView webView) {
            this.handler = handler;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            handler.activity.setTitle(title);
        }
    }
}
