package com.garlenix.tramtracker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.ui.util.MultiPageDialog;
import com.garlenix.tramtracker.ui.util.ResourceIds;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the screen tests share: the main tab screen as the app starts it, the screen a tab shows,
 * and waiting for the app's background work (web calls on the stand-in server) to come back.
 */
final class TabFlow {
    private TabFlow() {
    }

    /** The main tab screen, once the user has closed the welcome pages it opens with. */
    static TramTrackerMainActivity startMain() {
        TramTrackerMainActivity main = Robolectric.buildActivity(TramTrackerMainActivity.class).setup().get();
        waitFor(MultiPageDialog::isCurrentShowing);
        MultiPageDialog.currentInstance.findViewById(ResourceIds.ViewIds.NEXT_BUTTON).performClick();
        return main;
    }

    /** Opens the arrivals board of a stop as the tracker-ID search (More tab) does. */
    static PIDActivity openPid(TramTrackerMainActivity main, String trackerId) {
        main.showInTab(4, "tracker id", new Intent(main, SearchTrackerIDActivity.class));
        SearchTrackerIDActivity search = screen(4, SearchTrackerIDActivity.class);
        ((EditText) search.findViewById(R.id.trackerIdInput)).setText(trackerId);
        search.findViewById(R.id.searchButton).performClick();
        return screen(4, PIDActivity.class);
    }

    /** The screen shown in a tab, once it is of the given type. */
    static <T extends Activity> T screen(int tab, Class<T> type) {
        waitFor(() -> type.isInstance(current(tab)));
        return type.cast(current(tab));
    }

    static Activity current(int tab) {
        return TramTrackerMainActivity.getInstance().getTabGroup(tab).getLocalActivityManager().getCurrentActivity();
    }

    /** Runs the main thread's queue until the condition holds (background tasks run on their own threads). */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
