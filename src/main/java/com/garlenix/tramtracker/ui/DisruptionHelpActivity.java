/*
 * Shows a help page in a WebView, with a progress bar that is visible while a page loads. onCreate
 * inflates the layout and configureWebView binds both views and installs a client that shows the
 * bar when a page starts and hides it when the page finishes. onResume builds the URL and loads
 * it, so the page is fetched again each time the screen comes back to the foreground, and onPause
 * stops any load in progress.
 */
package com.garlenix.tramtracker.ui;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

public class DisruptionHelpActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;


    public String getDisruptionUrl() {

        String url = MainApplication.webPagesBaseUrl;
        // The path is appended with no separator added, so the base URL and the path resource must
        // between them supply the slash that joins them.
        url = url.concat(getResources().getString(StringIds.disruptionHelpPath));

        return url;
    }

    public void configureWebView() {

        webView = (WebView) findViewById(ViewIds.webView);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString());
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadsImagesAutomatically(true);
        // With a WebViewClient set, links the user follows open inside this WebView instead of
        // being handed to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.disruptionHelp);

        configureWebView();
        BannerHelper.showBanner(this, ViewIds.disruptionHelpBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // webView is assigned by configureWebView in onCreate, so it is already set by the time
        // the activity can pause.
        webView.stopLoading();
    }

    @Override
    public void onResume() {
        super.onResume();

        String url = getDisruptionUrl();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back returns through the main activity's screen stack instead of finishing this
        // activity.
        TramTrackerMainActivity.getInstance().popScreen();
    }

}
