/*
 * Turns tutorials on through Settings, then opens an arrivals board or a My Tram search so that
 * the "Interactive Tutorial" dialog appears, and accepts it. Tips are found by text prefix with a
 * depth-first walk of the main activity's content view, using the tip helper. Each control tap
 * must remove its tip and show the next one, and TutorialPreferences is read afterwards to check
 * the stored state. offered() reports whether the latest alert dialog is the tutorial offer.
 */
package com.garlenix.tramtracker.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.ui.util.TutorialPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4, tutorial tooltips, on the arrivals board: with the interactive tutorials turned on in
 * Settings (TutorialPreferences), the first arrivals bring the tutorial offer; its tips show over
 * the main screen and each step moves on when its control is used; tapping the last tip marks the
 * tutorial done, and a later board brings no offer.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTooltipsTest {

    @Test
    public void pidTutorialTipsFollowTheStepsUntilDone() {
        try (StandInServers servers = StandInServers.start()) {
            TramTrackerMainActivity main = startWithTutorialsOn();
            PIDActivity pid = ScreenSteps.openPid(main, "1005");
            ScreenSteps.idleUntil(TutorialTooltipsTest::offered);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Tips are searched under the main activity's content view, not the PID's own view,
            // because the board sits inside a tab group.
            View content = main.findViewById(android.R.id.content);
            ScreenSteps.idleUntil(() -> tip(content, "TAP Minutes to order by arrival time.") != null);

            pid.findViewById(R.id.sort_by_time).performClick();
            // Once Minutes is tapped, its tip is gone and the Route tip is shown.
            assertNull(tip(content, "TAP Minutes to order by arrival time."));
            assertTrue(tip(content, "TAP Route to sort by route number.") != null);
            pid.findViewById(R.id.sort_by_route).performClick();
            // Tapping the last tip ends the tutorial; the flag read by isPidEnabled is true
            // afterwards.
            tip(content, "LONG-PRESS here").performClick();
            assertTrue(new TutorialPreferences(main).isPidEnabled());

            // The reset clears the first offer, so offered() can see only dialogs shown by the
            // second board.
            ShadowAlertDialog.reset();
            PIDActivity again = ScreenSteps.openPid(main, "1006");
            ListView list = again.findViewById(R.id.routes_list);
            // The wait ends only when arrivals have loaded, the point at which the offer appeared
            // the first time.
            ScreenSteps.idleUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
            assertFalse(offered());
        }
    }

    /** From the journey's map, the on-board tutorial's tip shows over it and one tap completes it. */
    @Test
    public void onBoardTutorialStepsThroughFromTheJourneysMap() {
        try (StandInServers servers = StandInServers.start()) {
            TramTrackerMainActivity main = startWithTutorialsOn();
            // Tab 3 holds the My Tram search; entering 1101 and searching leads to the journey's
            // map and its offer.
            main.setCurrentTab(3);
            MyTramActivity myTram = ScreenSteps.shown(3, MyTramActivity.class);
            ((EditText) myTram.findViewById(R.id.trackerIdEditText)).setText("1101");
            myTram.findViewById(R.id.btnSearch).performClick();
            ScreenSteps.idleUntil(TutorialTooltipsTest::offered);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            View content = main.findViewById(android.R.id.content);
            ScreenSteps.idleUntil(() -> tip(content, "LONG-PRESS here") != null);
            tip(content, "LONG-PRESS here").performClick();
            assertTrue(new TutorialPreferences(main).isMyTramEnabled());
        }
    }

    /** Settings' tutorials box turned on, as the user does it; Settings stays shown on tab 4. */
    static TramTrackerMainActivity startWithTutorialsOn() {
        TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
        main.setCurrentTab(4);
        // Clicking this layout opens Settings on tab 4, and checking the box there turns the
        // tutorials on.
        ScreenSteps.shown(4, MoreActivity.class).findViewById(R.id.playStoreLayout).performClick();
        ((CheckBox) ScreenSteps.shown(4, SettingsActivity.class).findViewById(R.id.reminders_checkbox)).setChecked(true);
        return main;
    }

    private static boolean offered() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null title into "null", so a dialog without a title never
        // matches.
        return latest != null && "Interactive Tutorial".equals(String.valueOf(shadowOf(latest).getTitle()));
    }

    /** The shown text view whose text starts so, if any. */
    static TextView tip(View view, String start) {
        // isShown requires this view and all its ancestors to be visible, so hidden tips are not
        // found.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start) && view.isShown()) {
            return (TextView) view;
        }
        // Children are searched in order, and the first match anywhere below wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = tip(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
