/*
 * Builds a bare activity whose content is one anchor button, and attaches two TooltipViews to it
 * that share one listener recording the reported ids. The first tip is taken away by code and the
 * second is tapped, which checks both halves of the rule on the same listener. findTipOrNull finds
 * a tip by scanning the direct children of the activity's content frame for a TextView holding the
 * tip's text.
 */
package tooltip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screens' tutorials rest on this rule: a tip the user taps goes away and reports its anchor
 * view's id; a tip the screen takes away itself (on pause, on the next step) reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TooltipViewTest {

    @Test
    public void tappedTipReportsAnchorIdAndDismissedTipReportsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        Button anchor = new Button(activity);
        // The id the listener is expected to report back.
        anchor.setId(4242);
        // A fixed size gives the anchor a real bottom edge, against which the first tip's position
        // is checked.
        screen.addView(anchor, new FrameLayout.LayoutParams(200, 80));
        activity.setContentView(screen);
        // Runs layout so the anchor has its bounds before any tip is placed against it.
        ShadowLooper.idleMainLooper();

        List<Integer> reported = new ArrayList<>();
        TooltipManager manager = new TooltipManager(activity);
        // Only the id is recorded; fromUser and containsTouch are ignored.
        TooltipManager.StepListener listener = (id, fromUser, containsTouch) -> reported.add(id);

        TooltipView first = new TooltipView();
        // The <b> markup is rendered, so the plain text searched for below has no tags.
        first.attach(manager, anchor, listener, TooltipManager.Anchor.BOTTOM, "TAP <b>here</b> to go on.");
        TooltipView second = new TooltipView();
        second.attach(manager, anchor, listener, TooltipManager.Anchor.TOP, "Or TAP HERE to dismiss this tooltip.");

        first.show();
        ShadowLooper.idleMainLooper();
        TextView tip = findTip(activity, "TAP here to go on.");
        // A BOTTOM anchor places the tip at or below the anchor's bottom edge.
        assertTrue(tip.getTop() >= anchor.getBottom());

        // The tip is removed at once, with no looper idle, and the listener hears nothing.
        first.dismiss(manager);
        assertNull(findTipOrNull(activity, "TAP here to go on."));
        assertTrue(reported.isEmpty());

        second.show();
        ShadowLooper.idleMainLooper();
        // The tap removes the tip and reports the anchor's id synchronously.
        findTip(activity, "Or TAP HERE to dismiss this tooltip.").performClick();
        assertNull(findTipOrNull(activity, "Or TAP HERE to dismiss this tooltip."));
        assertEquals(List.of(4242), reported);
    }

    private static TextView findTip(Activity activity, String text) {
        TextView tip = findTipOrNull(activity, text);
        assertTrue("tip shown: " + text, tip != null && tip.isShown());
        return tip;
    }

    /**
     * Only direct children of android.R.id.content are searched, so a tip nested deeper would
     * count as absent.
     */
    private static TextView findTipOrNull(Activity activity, String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }
}
