/*
 * Shows the web page of one service change item in a WebView, with a spinner while pages load.
 * onResume reads the item from the "service_change_info" extra, then setupWebView configures the
 * WebView and loads the item's link. onPause stops any load in progress.
 */
package com.garlenix.tramtracker.ui;

import AppResources.LayoutIds;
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

import com.garlenix.tramtracker.objects.ServiceChangeRSSItem;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.BannerHelper;

public class ServiceActivity extends AppCompatActivity {

    /**
     * Set only in onResume, and only when the intent has extras.
     */
    private ServiceChangeRSSItem serviceChange;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Enables JavaScript, DOM storage, zoom and image loading. The client toggles the spinner as
     * each page starts and finishes.
     */
    public void setupWebView() {
        this.webView = (WebView) findViewById(ViewIds.webView);
        this.progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        WebSettings webSettings = this.webView.getSettings();
        // Sets the user agent to its own current value.
        webSettings.setUserAgentString(webSettings.getUserAgentString());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // The spinner takes no space once the page has finished.
                ServiceActivity.this.progressBar.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner shows again for every new page load, including redirects.
                ServiceActivity.this.progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });
        // Runs from onResume, so each return to the screen loads the link again.
        this.webView.loadUrl(this.serviceChange.getLink());
    }

    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.serviceChange);
        BannerHelper.showBanner(this, ViewIds.serviceBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Stops loading on pause, since onResume starts a new load anyway.
     */
    public void onPause() {
        super.onPause();
        this.webView.stopLoading();
    }

    protected void onResume() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.serviceChange = (ServiceChangeRSSItem) extras.getParcelable("service_change_info");
        }
        setupWebView();
        super.onResume();
    }
}
