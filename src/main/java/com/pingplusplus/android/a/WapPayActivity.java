/*
 * Runs a web payment page in the handler's WebView. initFromJson picks the payment URL from the
 * charge JSON and loads it. setupWebClients installs the view and chrome clients, and file
 * requests from the page open an image chooser. The chooser's callback is kept in filePathCallback
 * so the result for request code 2 can be delivered later.
 */
package com.pingplusplus.android.a;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pingplusplus.android.WebPayHandler;

import java.util.Objects;

import org.json.JSONObject;

public class WapPayActivity extends WebPayHandler {
    private static final int FILECHOOSER_RESULTCODE = 2;

    boolean pending = true;

    public WapPayActivity(Activity activity, JSONObject charge_json) {
        super(activity, charge_json);
    }

    /**
     * Opens a system chooser for picking an image; the result arrives with request code 2.
     */
    private void openImageChooser(ValueCallback<Uri[]> uploadMsg) {
        this.filePathCallback = uploadMsg;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);

        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        activity.startActivityForResult(chooser, FILECHOOSER_RESULTCODE);

    }

    @Override
    protected void setupWebClients() {
        webView.setWebViewClient(new MyWebViewClient(this, Objects.requireNonNull(webView)));

        webView.setWebChromeClient(new MyWebChromeClient(this, Objects.requireNonNull(webView)) {
            // For Lollipop 5.0+ Devices
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                openImageChooser(filePathCallback);
                // Returning true claims the request, so the WebView waits for filePathCallback
                // instead of cancelling it.
                return true;
            }
        });
    }

    @Override
    protected void initFromJson(JSONObject json) {
        channel = json.optString("channel");

        String credStr;
        JSONObject cred = json.optJSONObject("credential");
        // Other channels keep the URL as a string under the channel name, so channel x reads
        // credential.x. qgbc_wap instead holds an object, so it reads credential.qgbc_wap.url.
        if (!"qgbc_wap".equals(channel)) {
            credStr = cred.optString(channel);
        } else {
            credStr = cred.optJSONObject(channel).optString("url");
        }

        chargeUrl = credStr;
        loadUrl(credStr, null);
    }
}
