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

/**
 * The More tab's Free Tram Zone row: shows the free tram zone page from the configured web base in
 * a WebView, with a banner below it.
 */
public class FTZActicity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Plain concatenation of MainApplication.baseUrl and the page path, as on the other web-page
     * screens.
     */
    public String getFreeTramZoneUrl() {
        return MainApplication.baseUrl.concat(getResources().getString(StringIds.ftzPagePath));
    }

    public void setupWebView() {
        webView = (WebView) findViewById(ViewIds.webView);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString());
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadsImagesAutomatically(true);
        // The progress bar shows from each page start to that page's finish.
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

        webView.loadUrl(getFreeTramZoneUrl());
    }

    @Override
    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ftz);

        setupWebView();
        BannerHelper.showBanner(this, ViewIds.ftzBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any load still running when the screen leaves the foreground.
        webView.stopLoading();
    }
}
