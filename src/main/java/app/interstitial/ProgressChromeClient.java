/*
 * Watches preload progress and starts the interstitial intent once the page reaches 100 percent.
 * Each report cancels the manager's timer, and each report below 100 starts a new 2.5-second
 * timer, so a retry happens only after a stall. The shared loaded flag makes later reports after
 * completion do nothing beyond cancelling the timer.
 */
package app.interstitial;

import logging.Logger2;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// Watches webview progress and starts the interstitial activity once preloading completes
class ProgressChromeClient extends WebChromeClient {

    final String html;

    final PreloadRunnable runnable;

    ProgressChromeClient(PreloadRunnable runnable, String html) {
        this.runnable = runnable;
        this.html = html;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Logger2.verbose("displayInterstitial: Webview progress changed: " + newProgress);

        // Cancel timer
        runnable.owner.preloadTimer.cancel();

        // The timer is cancelled before this check, so late reports after launch also stop any
        // pending retry.
        if (runnable.loaded[0]) {
            // Already started activity, don't do anything
            return;
        }
        // Example: progress 10, 60, 100 cancels and restarts the timer twice, then sets the flag
        // and starts the activity. A repeated 100 afterwards returns early.
        if (newProgress == 100) {
            runnable.loaded[0] = true;
            Logger2.verbose("displayInterstitial: Webview progress done: " + newProgress);
            runnable.intent.putExtra("htmlContent", this.html);
            runnable.intent.putExtra("messageContent", runnable.message.getMessageContent());
            runnable.intent.putExtra("pHash", runnable.message.getPHash());
            // Replaces all flags, including NEW_TASK from setPendingIntent, with SINGLE_TOP only.
            runnable.intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Logger2.verbose("displayInterstitial: Start webview activity to display preloaded content..");
            runnable.activity.startActivity(runnable.intent);
        } else {
            // Replaces the manager's timer with a fresh 2.5-second one. It captures this attempt's
            // message and intent, so a stall retries the same content.
            runnable.owner.preloadTimer = runnable.owner.createPreloadTimer(runnable.message, runnable.intent);
            runnable.owner.preloadTimer.start();
        }
    }

}
