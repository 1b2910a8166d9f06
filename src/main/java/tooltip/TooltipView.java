/*
 * Holds one tip's settings from attach(), builds its TextView lazily on the first show(), and
 * hands placement to TooltipManager. attach() must come before show(), which otherwise fails on a
 * null manager.
 */
package tooltip;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One tutorial step: the text (simple HTML) shown beside an anchor view. attach() sets it up,
 * show() draws it through its TooltipManager, dismiss() takes it away. Tapping the shown tip closes
 * it and calls the listener with the anchor view's id.
 */
public class TooltipView
{
    private TooltipManager manager;
    private View anchor;
    private TooltipManager.StepListener listener;
    private TooltipManager.Anchor side;
    private String text;
    private TextView tipView;

    public TooltipView()
    {
    }

    public void attach(TooltipManager manager, View anchor, TooltipManager.StepListener listener,
            TooltipManager.Anchor side, String text)
    {
        this.manager = manager;
        this.anchor = anchor;
        this.listener = listener;
        this.side = side;
        this.text = text;
    }

    public void show()
    {
        final FrameLayout layer = manager.layerFor(anchor);
        if (layer == null)
        {
            throw new IllegalStateException("No window to show the tooltip on");
        }
        // The view is built once and reused, so showing again re-places the same view, and a later
        // attach() with new text does not change it.
        if (tipView == null)
        {
            tipView = new TextView(manager.getContext());
            tipView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            tipView.setTextColor(Color.WHITE);
            tipView.setBackgroundColor(0xEE1F3A5F);
            tipView.setPadding(24, 16, 24, 16);
            tipView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    manager.remove(tipView);
                    if (listener != null)
                    {
                        // Both flags are true here, and the id is read at click time, so an anchor
                        // without an id reports View.NO_ID.
                        listener.onStepComplete(anchor.getId(), true, true);
                    }
                }
            });
        }
        manager.place(layer, anchor, tipView, side);
        // An anchor not laid out yet has no place: place the tip again once it is.
        if (anchor.getWidth() == 0 && anchor.getHeight() == 0)
        {
            anchor.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The tip is placed again only if it is still on this layer, so a tip tapped
                    // away or dismissed before the post runs stays gone.
                    if (tipView.getParent() == layer)
                    {
                        manager.place(layer, anchor, tipView, side);
                    }
                }
            });
        }
    }

    public void dismiss(TooltipManager manager)
    {
        // This works before show() too, because remove() ignores a null view; the manager passed
        // in is used, not the one given to attach().
        manager.remove(tipView);
    }
}
