/*
 * Shows an untitled dialog that pages through stored web pages. The pages come from
 * MultiPagePreferences, are sorted by sort order and are rendered by MultiPagePagerAdapter. A row
 * of dot buttons, one per page, follows the pager: a swipe or a dot tap moves the pager and lights
 * the matching dot. The constructor must run in order: content view, view binding, pager and dots,
 * then listeners. One button marks every stored message viewed and then dismisses; the other
 * dismisses and records the time.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garlenix.tramtracker.objects.MultiPageUrlModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPageDialog extends Dialog {
    Activity activity;
    Context context;
    ViewPager viewPager;
    LinearLayout dotsContainer;
    ArrayList dotButtons;
    ImageButton prevButton;
    ImageButton nextButton;
    MultiPagePreferences preferences;
    MultiPagePagerAdapter pagerAdapter;
    ArrayList pages;
    View.OnClickListener pageButtonListener;
    /**
     * Set at the end of the constructor, so it refers to the most recently constructed dialog.
     */
    public static MultiPageDialog currentInstance;

    /**
     * Requires a dialog to have been constructed first, since it reads the static field that the
     * constructor sets.
     */
    public static boolean isCurrentShowing() {
        return currentInstance.isShowing();
    }

    public MultiPageDialog(Activity activity, Context c) {
        super(c, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.LayoutIds.MULTI_PAGE_DIALOG);
        setTitle("");
        // Taps outside the dialog leave it open, so the two buttons are the on-screen way to
        // dismiss it.
        setCanceledOnTouchOutside(false);
        // Replaces the theme's window background with a transparent one, so only the inflated
        // layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        this.activity = activity;
        this.context = c;

        preferences = new MultiPagePreferences(c);
        // Must come before setupPager, which uses viewPager and dotsContainer.
        bindViews();
        setupPager();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Sets every dot inactive, then lights the dot at the selected index; dot index
                // equals page index because createDots adds one button per page, in order.
                resetDotButtons();
                ((ImageButton) dotButtons.get(position))
                        .setImageResource(ResourceIds.DrawableIds.DOT_ACTIVE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mark all messages viewed
                String urlsJson = preferences.getUrlsJson();
                // Parses the stored JSON array and marks each element's "id". A malformed entry or
                // a missing "id" throws JSONException, which ends the loop and leaves earlier ids
                // marked.
                if (urlsJson != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(urlsJson);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsObj = jsonArray.getJSONObject(i);

                            int msgId = jsObj.getInt("id");

                            preferences.markViewed(msgId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Dismisses even when nothing was stored or parsing failed.
                dismiss();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Records the close time in milliseconds since the epoch.
                preferences.setLastOpen(System.currentTimeMillis());
            }
        });
        currentInstance = this;
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(ResourceIds.ViewIds.PAGER);
        dotsContainer = (LinearLayout) findViewById(ResourceIds.ViewIds.DOTS_CONTAINER);
        prevButton = (ImageButton) findViewById(ResourceIds.ViewIds.PREV_BUTTON);
        nextButton = (ImageButton) findViewById(ResourceIds.ViewIds.NEXT_BUTTON);
    }

    private void setupPager() {
        // This one sorted list is shared by the adapter and createDots, so page order, dot order
        // and dot ids all agree.
        pages = preferences.getUrls();
        // Sorts ascending by sort order; Collections.sort is stable, so equal values keep their
        // stored order. For example, sort orders 3, 1, 2 become pages 1, 2, 3.
        Collections.sort(pages, new PageSortOrderComparator());
        pagerAdapter = new MultiPagePagerAdapter(activity, pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit equal to the page count keeps every page's web view alive while the user pages,
        // so pages are not reloaded.
        viewPager.setOffscreenPageLimit(pages.size());

        pageButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDotButtons();
                // The dot's view id was set to its page index in createDots, so it doubles as the
                // pager position.
                int i = v.getId();
                viewPager.setCurrentItem(i);
                ((ImageButton) v)
                        .setImageResource(ResourceIds.DrawableIds.DOT_ACTIVE);
            }
        };
        // Needs pageButtonListener assigned first, because every dot gets it.
        createDots();
    }

    public void resetDotButtons() {
        for (int i = 0; i < dotButtons.size(); i++) {
            ((ImageButton) dotButtons.get(i))
                    .setImageResource(ResourceIds.DrawableIds.DOT_INACTIVE);
        }
    }

    public void createDots() {
        dotButtons = new ArrayList();
        for (int i = 0; i < pages.size(); i++) {
            ImageButton imagebutton = new ImageButton(activity);
            imagebutton.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Ids run from 0 to n-1, and the shared click listener reads them back as page
            // indexes.
            imagebutton.setId(i);
            imagebutton.setOnClickListener(pageButtonListener);
            imagebutton
                    .setImageResource(ResourceIds.DrawableIds.DOT_INACTIVE);
            imagebutton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            dotButtons.add(imagebutton);
            dotsContainer.addView((View) dotButtons.get(i));
        }

        // With no pages, get(0) throws IndexOutOfBoundsException, which is printed and ignored,
        // leaving an empty dot row.
        try {
            ((ImageButton) dotButtons.get(0))
                    .setImageResource(ResourceIds.DrawableIds.DOT_ACTIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A raw Comparator, so any element that is not a MultiPageUrlModel fails the cast with
     * ClassCastException.
     */
    private class PageSortOrderComparator implements Comparator {
        public int compareSortOrder(MultiPageUrlModel page1, MultiPageUrlModel page2) {
            // Returns only -1, 0 or 1. For example, orders 5 and 2 give 1, so 5 sorts after 2.
            if (page1.getSortOrder() > page2.getSortOrder()) {
                return 1;
            } else if (page1.getSortOrder() < page2.getSortOrder()) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object first, Object second) {
            return compareSortOrder((MultiPageUrlModel) first, (MultiPageUrlModel) second);
        }
    }
}
