/*
 * Checks that starting the SDK and opening a first activity brings up the app-open interstitial.
 * The backend is given HTML and a pHash for the app-open placement. The test waits for the first
 * activity to start NotificationActivity with them as extras, confirms the fetch asked for
 * content, then opens that activity and checks that the HTML reached its WebView. LoadingWebView
 * makes every data load report full progress at once, so the page counts as loaded without a real
 * renderer.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import notifications.NotificationActivity;
import sdk.core.SdkTestSupport;
import sdkserver.SdkBackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = AppOpenInterstitialTest.LoadingWebView.class)
public class AppOpenInterstitialTest {

    /** A WebView whose page finishes loading as soon as it is given its data. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        /**
         * The shadowed WebView, passed to the chrome client as the view whose progress changed.
         */
        @RealObject
        WebView webView;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The data is recorded first, so getLastLoadDataWithBaseURL can return it to the
            // assertion at the end of the test.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            WebChromeClient client = getWebChromeClient();
            // With no chrome client set on the view, the load is only recorded and no progress is
            // reported.
            if (client != null) {
                client.onProgressChanged(webView, 100);
            }
        }
    }

    private SdkBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        // The test expects this HTML and this pHash back as the htmlContent and pHash extras of
        // the started activity.
        server.putInterstitial("PLACEMENT_APP_OPEN", "<h1>Welcome aboard</h1>", "ph-open");
    }

    @After
    public void tearDown() {
        SdkTestSupport.release();
    }

    @Test
    public void appOpenInterstitialFetchesAndShowsItsContent() {
        SdkTestSupport.sdk();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();

        // The start of NotificationActivity is polled for rather than asserted at once; peek
        // leaves the intent queued so the next line can take it.
        SdkTestSupport.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent shown = shadowOf(first).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("<h1>Welcome aboard</h1>", shown.getStringExtra("htmlContent"));
        assertEquals("ph-open", shown.getStringExtra("pHash"));
        // The first request on the interstitial path must have asked for content, with getContent
        // set true.
        assertTrue(server.received("/interstitial/YOUR_APP_KEY/").get(0).json().optBoolean("getContent"));

        Activity interstitial = Robolectric.buildActivity(NotificationActivity.class, shown).setup().get();
        assertEquals("<h1>Welcome aboard</h1>", shadowOf(findWebView(interstitial.findViewById(android.R.id.content))).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Depth-first search in child order for the first WebView under view; returns null when there
     * is none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
