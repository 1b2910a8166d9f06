/*
 * Shows the help page in a WebView whose URL is the configured web base URL followed by a path
 * from string resources. A progress bar is shown while each page loads and hidden when it
 * finishes, loading is stopped when the screen pauses, and back navigation goes through the main
 * activity's screen stack.
 */
package com.garlenix.tramtracker.ui;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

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

public class HelpActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * MainApplication.webPagesBaseUrl must already be set, which happens in MainApplication.onCreate.
     */
    protected String getHelpUrl() {
        return MainApplication.webPagesBaseUrl.concat(getResources().getString(StringIds.helpPagePath));
    }

    /**
     * Must run after setContentView, because it looks up the web view and the progress bar from
     * the layout.
     */
    public void setupWebView() {
        webView = (WebView) findViewById(ViewIds.helpWebView);
        progressBar = (ProgressBar) findViewById(ViewIds.helpProgressBar);

        WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();

        webSettings.setUserAgentString(userAgent);
        // JavaScript, pinch zoom with built-in controls and automatic image loading are enabled
        // for the help pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String address, Bitmap favico) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, address, favico);
            }

        });

        webView.loadUrl(getHelpUrl());
    }

    @Override
    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.helpScreen);

        setupWebView();
        BannerHelper.showBanner(this, ViewIds.helpBanner, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any page still loading while the screen is not visible.
        webView.stopLoading();
    }
}
