/*
 * Reads the drawer's orientation and topOffset from its XML attributes and uses them when
 * measuring. The handle is measured against the full spec and the content against what remains.
 * The drawer then reports their sum along the sliding axis and the larger of the two across it.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * SlidingDrawer that measures itself to the size of its handle and content.
 */
public class WrappingSlidingDrawer extends SlidingDrawer {

    final String androidNamespace = "http://schemas.android.com/apk/res/android";

    private boolean vertical;
    private int topOffset;

    public WrappingSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An orientation of 1, which is also the default when the attribute is absent, makes the
        // drawer vertical. topOffset is read as a plain integer and is 0 if absent.
        final int orientation = attrs.getAttributeIntValue(androidNamespace, "orientation", 1);
        topOffset = attrs.getAttributeIntValue(androidNamespace, "topOffset", 0);
        if (orientation == 1)
            vertical = true;
        else
            vertical = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // The size arithmetic below needs a bounded size to subtract from, so UNSPECIFIED is
        // rejected.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        final View handle = getHandle();
        final View content = getContent();
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);

        int height;
        int width;
        if (vertical) {
            // Example: an 800 px height spec, a 60 px handle and topOffset 0 give the content 740
            // px in the same mode. If the content measures 300, the drawer reports 360, and the
            // width is the larger of the content and handle widths. An EXACTLY spec forces the
            // content to fill, so the drawer wraps only under AT_MOST.
            int h = heightSpecSize - handle.getMeasuredHeight() - topOffset;
            // the handle already has its natural size; the content gets the remaining space
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, heightSpecMode));
            height = handle.getMeasuredHeight() + topOffset + content.getMeasuredHeight();
            width = content.getMeasuredWidth();
            if (handle.getMeasuredWidth() > width)
                width = handle.getMeasuredWidth();
        } else {
            // This mirrors the vertical case with the axes swapped, taking the handle width and
            // topOffset from the width spec.
            int w = widthSpecSize - handle.getMeasuredWidth() - topOffset;
            getContent().measure(MeasureSpec.makeMeasureSpec(w, widthSpecMode), heightMeasureSpec);
            width = handle.getMeasuredWidth() + topOffset + content.getMeasuredWidth();
            height = content.getMeasuredHeight();
            if (handle.getMeasuredHeight() > height)
                height = handle.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }
}
