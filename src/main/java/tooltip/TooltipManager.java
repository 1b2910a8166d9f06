/*
 * Keeps one tip view per anchor and lays it over a FrameLayout layer. TooltipView gets the layer
 * from layerFor(), then place() replaces the anchor's older tip, measures the new one and
 * positions it from window coordinates; remove() detaches any tip from its parent.
 */
package tooltip;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the tutorial tooltips of the screens. A tooltip is a short text beside an anchor view,
 * above it (Anchor.TOP) or below it (Anchor.BOTTOM), laid over the content of the Activity given
 * here (the main activity, which hosts the tab screens, so a tip can point at a view of any of
 * them). An anchor has one tip at a time: showing another on it takes the first away. Tapping a
 * tip closes it and tells its StepListener, with the id of the anchor view; a tip closed by the
 * screen itself (TooltipView.dismiss) tells no one.
 */
public class TooltipManager
{
    public enum Anchor
    {
        TOP, BOTTOM
    }

    public interface StepListener
    {
        /**
         * The user closed the tip pointing at the view with this id by tapping it.
         */
        void onStepComplete(int anchorViewId, boolean fromUser, boolean containsTouch);
    }

    private final Context context;
    /** The tip shown for each anchor: an anchor keeps one tip, the latest shown. */
    private final Map<View, View> tips = new HashMap<>();

    public TooltipManager(Context context)
    {
        this.context = context;
    }

    Context getContext()
    {
        return context;
    }

    /**
     * The layer the tips are drawn on: the content frame of the manager's activity, else the root
     * of the anchor's window.
     */
    FrameLayout layerFor(View anchor)
    {
        // A non-Activity context, or a content view that is not a FrameLayout, falls back to the
        // anchor's root view; the result is null when that root is not a FrameLayout either.
        if (context instanceof Activity)
        {
            View content = ((Activity) context).findViewById(android.R.id.content);
            if (content instanceof FrameLayout)
            {
                return (FrameLayout) content;
            }
        }
        View root = anchor.getRootView();
        return root instanceof FrameLayout ? (FrameLayout) root : null;
    }

    /**
     * Places the tip's view beside the anchor on the layer, in place of another tip the anchor had.
     */
    void place(FrameLayout layer, View anchor, View tip, Anchor side)
    {
        // put() returns the previous tip: the same tip shown again must stay, and the null from a
        // first showing is ignored by remove().
        View shown = tips.put(anchor, tip);
        if (shown != tip)
        {
            remove(shown);
        }
        int[] anchorAt = new int[2];
        int[] layerAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        layer.getLocationInWindow(layerAt);

        // Before layout the layer's width is 0, so the window root's width stands in; measuring
        // AT_MOST that width lets long text wrap instead of spilling past the screen.
        int width = layer.getWidth() > 0 ? layer.getWidth() : anchor.getRootView().getWidth();
        tip.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Window coordinates minus the layer's give the offset inside the layer: an anchor at
        // (300, 900) and a layer at (0, 80), with BOTTOM and a 60-pixel anchor, give left 300 and
        // top 880.
        int left = anchorAt[0] - layerAt[0];
        int top = anchorAt[1] - layerAt[1];
        if (side == Anchor.BOTTOM)
        {
            top += anchor.getHeight();
        }
        else
        {
            top -= tip.getMeasuredHeight();
        }
        if (width > 0)
        {
            // Pulls the tip left so its right edge stays inside the layer: with width 1080, a tip
            // 400 wide and an anchor at 900, left becomes 680.
            left = Math.min(left, width - tip.getMeasuredWidth());
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.max(left, 0);
        params.topMargin = Math.max(top, 0);

        // A tip on another parent is detached first, because addView throws for a view that
        // already has a parent.
        if (tip.getParent() == layer)
        {
            tip.setLayoutParams(params);
        }
        else
        {
            if (tip.getParent() != null)
            {
                ((ViewGroup) tip.getParent()).removeView(tip);
            }
            layer.addView(tip, params);
        }
    }

    void remove(View tip)
    {
        if (tip != null && tip.getParent() != null)
        {
            ((ViewGroup) tip.getParent()).removeView(tip);
        }
    }
}
