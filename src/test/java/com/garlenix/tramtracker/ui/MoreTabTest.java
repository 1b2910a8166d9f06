/*
 * Opens the More screen in tab 4 and taps its rows through three helpers. The open helper taps a
 * row, waits for the screen it opens and goes back. The page helper does the same, but returns the
 * address the screen's WebView loaded. The browsed helper reads the started-activity queue for the
 * next view intent. Each helper ends on the More screen, so rows can be tapped one after another.
 * StandInServers runs around each test, started before it and closed after it.
 */
package com.garlenix.tramtracker.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3, the More tab: each row opens its screen in the tab (web pages from the configured web
 * base), and the link rows hand their address to the browser; with the service's Advertising on,
 * the Special offers row shows and opens the offers grid.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    /**
     * The servers are started before each test and closed after it, so each test gets its own set.
     */
    private StandInServers servers;

    @Before
    public void startServers() {
        servers = StandInServers.start();
    }

    @After
    public void stopServers() {
        servers.close();
    }

    @Test
    public void everyRowOpensItsScreenOrPage() {
        TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
        // The tab is switched directly rather than tapped, so the rows below act on the More
        // screen in tab 4.
        main.setCurrentTab(4);

        open(R.id.searchByTrackerIDLayout, SearchTrackerIDActivity.class);
        open(R.id.timeTableListLayout, TimetableRoutesActivity.class);
        open(R.id.plusOurNewsLayout, ServiceFeedActivity.class);
        open(R.id.miniMapLayout, SearchMainActivity.class);
        open(R.id.sightFeatureLayout, DefaultEntryActivity.class);
        open(R.id.defaultPageLayout, TicketOutletsListActivity.class);
        open(R.id.placeholderLayout, UpdateActivity.class);
        open(R.id.plusTwitterSpecialOffersLayout, SpecialOffersActivity.class);
        open(R.id.playStoreLayout, SettingsActivity.class);
        // Each web-page row's address is the configured base followed by its own page name.
        assertEquals(MainApplication.webPagesBaseUrl + "feedback.html", page(R.id.feedbackLayout, FeedbackActivity.class, R.id.helpWebView));
        assertEquals(MainApplication.webPagesBaseUrl + "help.html", page(R.id.searchStopRadiusLayout, HelpActivity.class, R.id.helpWebView));
        assertEquals(MainApplication.webPagesBaseUrl + "free-tram-zone.html", page(R.id.settingsLayout, FTZActicity.class, R.id.helpWebView));

        MoreActivity more = ScreenSteps.shown(4, MoreActivity.class);
        // Link rows start a view intent and do not open a screen in the tab, so the intent's
        // address is read instead.
        more.findViewById(R.id.ftzWebLayout).performClick();
        assertEquals(more.getString(R.string.googlePlayURL), browsed());
        more.findViewById(R.id.placeholderLayout2).performClick();
        assertEquals(more.getString(R.string.twitter_url), browsed());
        more.findViewById(R.id.onboardPhotosLayout).performClick();
        assertEquals(more.getString(R.string.home_screen_onboard_photos_url), browsed());
    }

    @Test
    public void theServicesAdvertisingBringsSpecialOffersAndTheirGrid() {
        // The splash screen runs first and loads the service's data, which includes the
        // Advertising that makes the offers row show. The test waits until the data is loaded and
        // the splash is finishing.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ScreenSteps.idleUntil(() -> splash.dataLoaded && splash.isFinishing());
        ScreenSteps.startMainPastWelcomePages();
        ScreenSteps.tapTab(4);

        View offersRow = ScreenSteps.shown(4, MoreActivity.class).findViewById(R.id.plusTwitterSpecialOffersLayout);
        // isShown is true only when the row and all of its ancestors are visible.
        assertTrue(offersRow.isShown());
        offersRow.performClick();
        ViewGroup offers = ScreenSteps.shown(4, SpecialOffersActivity.class).findViewById(R.id.offers_container);
        ScreenSteps.idleUntil(() -> offers.getChildCount() > 0);
        // The offers grid is the second child of the container's first child.
        assertTrue(((ViewGroup) offers.getChildAt(0)).getChildAt(1) instanceof GridView);
    }

    /** Taps the More row, waits for the screen it opens and goes back. */
    private static void open(int row, Class<? extends Activity> screen) {
        // The row is looked up on the More screen each time, so a screen left open by an earlier
        // step would fail this lookup.
        ScreenSteps.shown(4, MoreActivity.class).findViewById(row).performClick();
        // Going back returns the tab to the More screen for the next row.
        ScreenSteps.shown(4, screen).onBackPressed();
    }

    /** The address a web-page row's screen loads. */
    private static String page(int row, Class<? extends Activity> screen, int webView) {
        ScreenSteps.shown(4, MoreActivity.class).findViewById(row).performClick();
        Activity shown = ScreenSteps.shown(4, screen);
        // The address comes from the WebView shadow's last load, and it is read before the screen
        // is left.
        String url = shadowOf((WebView) shown.findViewById(webView)).getLastLoadedUrl();
        shown.onBackPressed();
        return url;
    }

    private static String browsed() {
        // Each call removes one intent from the queue, so intents that are not view intents, such
        // as screens opened in the tab, are skipped.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // If no view intent was started, the result is null and the caller's assertEquals fails.
        return intent == null ? null : intent.getDataString();
    }
}
