/*
 * Builds its view in code, with no layout resource. A padded vertical LinearLayout holds either a
 * WebView showing the htmlContent extra or, when that extra is absent, the app's label above the
 * payload extra.
 */
package notifications;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screen that an SDK notification (push, local or geo) opens, and that shows the app-open
 * interstitial: the notification's text, or the interstitial's preloaded HTML.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels with the screen density; a density of 2.0 gives 32 px on each
        // side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        // htmlContent takes precedence. payload is read only when htmlContent is null, so an empty
        // HTML string still selects the WebView.
        String html = getIntent().getStringExtra("htmlContent");
        if (html != null) {
            WebView webView = new WebView(this);
            // Relative links and images in the HTML resolve against the app's assets folder; the
            // final null sets no history URL.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            TextView title = new TextView(this);
            title.setTextSize(20);
            // The title is the app's own label from its manifest, not anything carried by the
            // intent.
            title.setText(getApplicationInfo().loadLabel(getPackageManager()));
            layout.addView(title);
            TextView text = new TextView(this);
            text.setTextSize(16);
            String payload = getIntent().getStringExtra("payload");
            // A missing payload leaves the text empty.
            text.setText(payload != null ? payload : "");
            layout.addView(text);
        }
        setContentView(layout);
    }
}
