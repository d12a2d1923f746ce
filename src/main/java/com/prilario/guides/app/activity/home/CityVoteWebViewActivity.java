/*
 * Shows a web form in a WebView, prefilled with a city name taken from the launching intent, and
 * returns to the caller once the form is submitted. FormResultClient checks each finished page. A
 * URL containing "formResponse" ends the activity with result code 999 and the passed city, and an
 * SSL error cancels the load and closes the screen.
 */
package com.prilario.guides.app.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.model.FCity;

public class CityVoteWebViewActivity extends BaseActivity {

    FCity city;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        WebView myWebView = findViewById(R.id.webView1);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new FormResultClient(this));

        Intent intent = getIntent();
        String cityName = intent.getStringExtra("city_name");
        // The page never uses the city; it is only handed back in the result, so the caller gets
        // back the same city it sent.
        city = (FCity) intent.getSerializableExtra("extra:city");
        String formUri = "https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?entry.852619764={CITY_NAME}";
        String uri = "";
        // The name is encoded as one query value. A null or empty name removes the placeholder,
        // leaving the form field blank.
        if (cityName != null && !cityName.isEmpty()) {
            // Uri.encode escapes the name for a query value, so "New York" becomes "New%20York".
            uri = formUri.replace("{CITY_NAME}", Uri.encode(cityName));
        } else {
            uri = formUri.replace("{CITY_NAME}", "");
        }

        myWebView.loadUrl(uri);
    }


    class FormResultClient extends WebViewClient{

        final CityVoteWebViewActivity activity;

        FormResultClient(CityVoteWebViewActivity activity){
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The test runs after each page load, so the page reached after submitting is what
            // triggers the result; the caller reads the city back under the "extra:city" key.
            if (url.contains("formResponse")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("extra:city", activity.city);
                activity.setResult(999, returnIntent);
                activity.finish();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling refuses the page, and finishing without setResult leaves the caller with
            // the activity's default cancelled result.
            handler.cancel();
            activity.finish();
        }
    }


}
