/*
 * UI-thread task that preloads one message's HTML in a new web view for the activity. It attaches
 * a ProgressChromeClient, which starts the intent once loading completes, and an
 * ErrorWebViewClient, which stops the timer on errors. Both clients reach the manager, message,
 * activity, shared loaded flag and intent through this runnable's fields.
 */
package app.interstitial;

import logging.Logger2;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

class PreloadRunnable implements Runnable {

    final InterstitialManager owner;
    final InterstitialMessage message;
    final Activity activity;
    /**
     * Same array that startPreload created for this attempt; the chrome client sets it so the
     * intent is started only once per web view.
     */
    final boolean[] loaded;
    final Intent intent;

    PreloadRunnable(InterstitialManager owner,
                    InterstitialMessage message,
                    Activity activity,
                    boolean[] loaded,
                    Intent intent) {
        this.owner = owner;
        this.message = message;
        this.activity = activity;
        this.loaded = loaded;
        this.intent = intent;
    }

    @Override
    public void run() {
        // HTML to preload
        final String html = this.message.getHtml();
        Logger2.verbose("displayInterstitial: HTML content: " + html);
        // Set web content based on response
        WebView currentWebView = new WebView(activity);
        currentWebView.setWebChromeClient(new ProgressChromeClient(this, html));
        currentWebView.setWebViewClient(new ErrorWebViewClient(this));
        Logger2.verbose("displayInterstitial: loadDataWithBaseURL: Preload html content in webview..");
        currentWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }
}
