/*
 * Provides a three-row menu for OnBoardStopActivity, where a tap announces the option's label and
 * then calls addFavourite, showNearby or showStopOnMap. getView builds and recycles rows from the
 * option list that createOptions stores statically, and bindClickListener picks each row's action
 * by menu ID.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.MenuOption;
import com.garlenix.tramtracker.ui.OnBoardStopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

public class OnBoardMenuAdapter extends ArrayAdapter {

    private OnBoardStopActivity activity;
    /**
     * Static, so each constructor replaces it, and getView indexes it by position.
     */
    private static ArrayList options;

    public OnBoardMenuAdapter(OnBoardStopActivity activity) {
        super(activity, R.layout.A, createOptions());
        this.activity = activity;
    }

    /**
     * Uses the same IDs 0 to 2, resources and order as the first three options of PidMenuAdapter,
     * so both menus start alike.
     */
    private static ArrayList createOptions() {
        options = new ArrayList();
        MenuOption favouriteOption = new MenuOption(0, R.drawable.i, R.string.Q0);
        options.add(favouriteOption);

        MenuOption nearbyOption = new MenuOption(1, R.drawable.l, R.string.Y0);
        options.add(nearbyOption);

        MenuOption mapOption = new MenuOption(2, R.drawable.g, R.string.S0);
        options.add(mapOption);

        return options;
    }


    /**
     * Case 0 calls addFavourite, whereas the PID menu's case 0 calls toggleFavourite. No case
     * matches an ID above 2, which leaves the view's listener unchanged.
     */
    protected void bindClickListener(final MenuOption menuOption, View view) {
        switch (menuOption.getMenuID()) {
            case 0:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.addFavourite();
                    }
                });
                break;
            case 1:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.showNearby();
                    }
                });
                break;
            case 2:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TramTrackerMainActivity.getInstance().announceForAccessibility(activity.getString(menuOption.getMenuResourceName()));
                        activity.showStopOnMap();
                    }
                });
                break;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnBoardViewHolder holder;
        // Inflates only when no row can be reused, and attaches the holder as the tag for the
        // reuse path.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.A, parent, false);
            holder = new OnBoardViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.s1);
            holder.label = (TextView) convertView.findViewById(R.id.t1);
            convertView.setTag(holder);
        } else {
            holder = (OnBoardViewHolder) convertView.getTag();
        }

        MenuOption menuOption = (MenuOption) options.get(position);
        holder.icon.setImageDrawable(activity.getResources().getDrawable(menuOption.getMenuResourceIcon()));
        // The label and icon are resource IDs from the option, resolved against the activity each
        // time the row is shown.
        holder.label.setText(activity.getString(menuOption.getMenuResourceName()));
        // Rebinding here keeps a reused row's click action matched to the option it now shows.
        bindClickListener(menuOption, convertView);
        // Sets the pressed state on any touch but returns false, so normal click handling
        // continues.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setPressed(true);
                return false;
            }
        });

        return convertView;
    }


    static class OnBoardViewHolder {
        TextView label;
        ImageView icon;
    }

}
