/*
 * Checks two ways into web pages, a service feed row and a disruption's info icon, each opening a
 * screen whose WebView must have loaded a URL built on MainApplication.webPagesBaseUrl. Servers
 * start before each test and close after it. The disruption is set on the servers before the board
 * opens, so it is there on the board's first load.
 */
package com.garlenix.tramtracker.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5 and 6: the service feed lists the stand-in server's service changes and a row shows the
 * item's page; a disruption's info icon on the arrivals board shows the disruption help page from
 * the configured web base.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePagesTest {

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
    public void serviceFeedRowShowsItsPage() {
        TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
        main.setCurrentTab(4);
        ScreenSteps.shown(4, MoreActivity.class).findViewById(R.id.plusOurNewsLayout).performClick();
        ServiceFeedActivity feed = ScreenSteps.shown(4, ServiceFeedActivity.class);
        ListView list = feed.findViewById(R.id.listView);
        // The feed arrives after background loading; the servers list two service changes.
        ScreenSteps.idleUntil(() -> list.getAdapter().getCount() == 2);

        // Row 1 is the second item, whose page path is the expected one below.
        list.getAdapter().getView(1, null, list).performClick();
        ServiceActivity page = ScreenSteps.shown(4, ServiceActivity.class);
        // The expected URL is the configured base with the item's relative page path appended;
        // getLastLoadedUrl reports what the WebView was last asked to load.
        assertEquals(MainApplication.webPagesBaseUrl + "servicechanges/swanston-st-works.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void disruptionInfoIconShowsTheHelpPage() {
        // Route 1 gets the disruption before the board for tracker ID 1005 opens.
        servers.tramWebService().setDisruption(1, "Trams are delayed at Bourke St");
        PIDActivity pid = ScreenSteps.openPid(ScreenSteps.startMainPastWelcomePages(), "1005");
        ListView routes = pid.findViewById(R.id.routes_list);
        // The disruptions list sits inside the first route row, bound here with no view to reuse.
        ListView disruptions = routes.getAdapter().getView(0, null, routes).findViewById(R.id.disruptions_list);
        // The nested list is filled after background loading, so the wait needs a set adapter with
        // at least one row.
        ScreenSteps.idleUntil(() -> disruptions.getAdapter() != null && disruptions.getAdapter().getCount() > 0);

        ListAdapter rows = disruptions.getAdapter();
        View info = rows.getView(0, null, disruptions).findViewById(R.id.INFO_ICON);
        info.performClick();
        // The help screen opens in tab 4, where openPid put the board.
        DisruptionHelpActivity help = ScreenSteps.shown(4, DisruptionHelpActivity.class);
        assertEquals(MainApplication.webPagesBaseUrl + "disruption-help.html",
                shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
