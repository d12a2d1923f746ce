/*
 * Shows a JavaScript-enabled web page whose path comes from the launching intent, and returns its
 * outcome to the caller as an activity result. onCreate reads the path, attaches
 * customWebViewClient and loads the address. After each page finishes, the client looks for
 * callback markers in its URL and closes the activity with code 999 on success or 100 on failure.
 * An SSL error cancels the load and closes the activity.
 */
package com.prilario.guides.app.activity.subscription;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.BaseActivity;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    String TAG = "WebViewActivity";
    private String URL;
    Context mContext;


    /**
     * Returns an explicit intent with no extras. The caller must add KEY_INTENT_PAY_URL before
     * starting it, or parseParentIntent finishes the activity.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        return intent;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back navigation reports code 100, the same code and empty intent the failed-callback
        // page produces, so the caller receives identical results for both.
        setResult(100, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        mContext = this;
        WebView webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        parseParentIntent();
        webView.setWebViewClient(new customWebViewClient(this));

        webView.loadUrl(URL);
    }

    private void parseParentIntent() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("KEY_INTENT_PAY_URL")) {
                URL = "https://guides.example/" + getIntent().getStringExtra("KEY_INTENT_PAY_URL");
            } else
                this.finish();
        } else
            this.finish();
    }

    class customWebViewClient extends WebViewClient {
        final WebViewActivity activity;

        customWebViewClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling declines to continue past the certificate error, and the activity then
            // finishes without calling setResult.
            handler.cancel();
            activity.finish();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Success is checked first, so a URL containing both markers ends with 999.
            if (url.contains("mcallback-success")) {
                Intent intent = new Intent();
                activity.setResult(999, intent);
                activity.finish();
            } else {
                if (url.contains("mcallback-failed")) {
                    Intent intent = new Intent();
                    activity.setResult(100, intent);
                    activity.finish();
                }
            }

            super.onPageFinished(view, url);
        }
    }
}
