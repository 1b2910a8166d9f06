/*
 * Shows the city circle web page in an embedded WebView, with a progress bar and a banner.
 * onCreate sets the layout and calls setupWebView, which turns on JavaScript, zoom and image
 * loading and starts the page load; it then shows the banner. A WebViewClient shows the progress
 * bar when a page starts and hides it when the page finishes, and onPause stops any load still
 * running.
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

public class CityCircleActivity extends AppCompatActivity
{
    private WebView webView;
    private ProgressBar progressBar;

    private String getCityCircleUrl()
    {
        // The page address is the app-wide web base URL with the city circle path string appended.
        String cityCircleUrl = MainApplication.webPagesBaseUrl.concat(getResources().getString(StringIds.cityCirclePath));

        return cityCircleUrl;
    }

    public void setupWebView()
    {
        webView = (WebView)findViewById(ViewIds.webView);

        progressBar = (ProgressBar)findViewById(ViewIds.progressBar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(webSettings.getUserAgentString());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);

        // The progress bar appears on each page start and is hidden again when that page finishes
        // loading.
        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView webView, String url)
            {
                progressBar.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon)
            {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, url, favicon);
            }
        });

        webView.loadUrl(getCityCircleUrl());
    }

    @Override
    public void onBackPressed()
    {
        // Back is handed to the main activity's popScreen instead of the default back behaviour.
        TramTrackerMainActivity.getInstance().popScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.cityCircle);

        setupWebView();

        BannerHelper.showBanner(this, ViewIds.cityCircleBannerContainer, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

	@Override
	public void onPause()
	{
	    super.onPause();
	
	    // webView is set in setupWebView, which onCreate calls, so it exists by the time onPause
	    // runs.
	    webView.stopLoading();
	}
}
