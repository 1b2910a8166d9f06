/*
 * Web view client attached to each preload web view. A page load error is logged and cancels the
 * manager's shared preload timer, so that attempt gets no timed retry. An SSL error is only
 * logged.
 */
package app.interstitial;

import logging.Logger2;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Logs webview errors and stops the preload timer on load errors
class ErrorWebViewClient extends WebViewClient {

    final PreloadRunnable runnable;

    ErrorWebViewClient(PreloadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger2.warn("Received error in web view client" + description);
        // Goes through the runnable's owner, so it cancels whichever timer the manager holds right
        // now, which may be one restarted by a later progress callback.
        runnable.owner.preloadTimer.cancel();
    }

    @Override
    public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
        Logger2.warn("Received ssl error in web view client" + error);
    }
}
