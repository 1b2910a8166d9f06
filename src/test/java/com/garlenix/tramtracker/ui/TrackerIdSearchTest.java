/*
 * Opens the tracker-ID search from the More tab and feeds the input field editor actions. Only
 * Done searches: the unknown number 9999 leaves the search shown with a not-found toast, and 1005
 * opens its PID in tab 4. StandInServers are started before each test and closed after it through
 * the servers field.
 */
package com.garlenix.tramtracker.ui;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.objects.Stop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 2, tracker-ID search (More tab): the keyboard's Done searches the database; an unknown stop
 * number gets its message, a known one opens that stop's arrivals board in the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerIdSearchTest {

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
    public void knownStopOpensItsBoardAndUnknownOneIsRefused() {
        TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
        main.setCurrentTab(4);
        ScreenSteps.shown(4, MoreActivity.class).findViewById(R.id.searchByTrackerIDLayout).performClick();
        SearchTrackerIDActivity search = ScreenSteps.shown(4, SearchTrackerIDActivity.class);
        EditText input = search.findViewById(R.id.trackerIdInput);

        // An editor action that comes without a key event (Go) starts nothing.
        input.setText("9999");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        // A condition that is already true still lets queued work run once, so a search started by
        // Go would have shown its toast by now.
        ScreenSteps.idleUntil(() -> true);
        assertNull(ShadowToast.getLatestToast());

        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ScreenSteps.idleUntil(() -> search.getString(R.string.trackerIdNotFound).equals(ShadowToast.getTextOfLatestToast()));
        // After a failed search the tab still shows the search screen.
        assertTrue(ScreenSteps.current(4) instanceof SearchTrackerIDActivity);

        input.setText("1005");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A known number replaces the search with the PID in the same tab, carrying that stop's
        // tracker ID.
        PIDActivity pid = ScreenSteps.shown(4, PIDActivity.class);
        assertEquals(1005, ((Stop) pid.getIntent().getParcelableExtra("stop_info")).getTrackerID());
    }
}
