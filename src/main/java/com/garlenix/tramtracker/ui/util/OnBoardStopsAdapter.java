/*
 * Feeds an ExpandableListView with the predicted stops of one tram journey, grouped by suburb. The
 * constructor and updateResult copy the arrival list from a PredictedTimeResult, and
 * buildSuburbGroups splits it into runs of consecutive stops that share a suburb. visibleGroups
 * keeps the runs that have a suburb name, and every group and child callback indexes into it.
 * startingIndex, hasDestination and startingAtStop decide which stop is marked as next and what
 * its arrival text says; updateSelection changes them and refreshes the list. Each child row gets
 * a StopLongClickListener, which uses hasEnoughTimeForAlarm, arrivalText, showAlarmToast and
 * reminderPrefs from this adapter to set a stop alarm.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import app.favourites.FavouriteStore;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import com.garlenix.tramtracker.objects.OnBoardStopsBySuburb;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.PredictedTimeResult;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.OnBoardActivity;
import com.garlenix.tramtracker.ui.OnBoardStopActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OnBoardStopsAdapter extends BaseExpandableListAdapter {

    /**
     * Supplies the route colour, the route number and the tram for rows and reminders;
     * updateResult replaces it.
     */
    PredictedTimeResult timeResult;
    OnBoardActivity activity;
    /**
     * Index into predictedArrivals of the stop shown as next; a value at or past the list size
     * marks no stop as next.
     */
    private int startingIndex;
    /**
     * When true, only the stop at startingIndex counts as next, and that stop's arrival text
     * becomes a label instead of a time.
     */
    private boolean hasDestination;
    /**
     * Every run built by buildSuburbGroups, in journey order, including runs whose suburb stayed
     * null.
     */
    private ArrayList suburbGroups;
    /**
     * The runs from suburbGroups whose suburb is non-null; every group and child position from the
     * list view indexes this list.
     */
    private ArrayList visibleGroups;
    /**
     * Journey stops in order; startingIndex and isNextStop index this flat list, not the groups.
     */
    private ArrayList predictedArrivals;
    /**
     * Chooses between the at-stop and next-stop labels in arrivalText; updateSelection and
     * updateResult reset it to false.
     */
    private boolean startingAtStop;
    /**
     * A static field that the constructor points at OnBoardActivity.sharedValues, so both names
     * then refer to the same map object.
     */
    public static Map sharedValues = new HashMap();
    private final FavouriteStore favouriteStops;

    /**
     * Tram icon of the most recently bound child row; each getChildView call overwrites it.
     */
    ImageView currentImageView;

    public OnBoardStopsAdapter(OnBoardActivity activity, PredictedTimeResult timeResult) {
        this.activity = activity;
        this.timeResult = timeResult;

        // Calls getTram() on the result, so the result must carry a tram at construction.
        System.out.println("-- in constructor: " + timeResult.getTram().getHeadboardNo());
        this.hasDestination = false;
        this.predictedArrivals = timeResult.getAlPredictedArrivalTime();
        this.suburbGroups = new ArrayList();
        this.visibleGroups = new ArrayList();
        // Must run after predictedArrivals and both lists are assigned, because it reads the first
        // and appends to the other two.
        buildSuburbGroups();
        this.startingIndex = timeResult.getStartingIndex();

        sharedValues = OnBoardActivity.sharedValues;
        favouriteStops = new FavouriteStore(activity);
        reminderPrefs = new ReminderPreferences(activity);
    }

    /**
     * Reminder storage used by ReminderConfirmListener for the duplicate check and for saving;
     * that listener puts a new instance here before each use.
     */
    ReminderPreferences reminderPrefs;

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getArrivalAt(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs group and child into one id, e.g. group 3 with child 7 gives 307; the ids stay
        // distinct only while every group has fewer than 100 stops.
        return groupPosition * 100 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Positions refer to visibleGroups and are resolved through getStopsForGroup.
        final PredictedArrivalTime time = (PredictedArrivalTime) getChild(groupPosition, childPosition);
        ChildViewHolder holder;
        // Only a newly inflated row looks up its views; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(LayoutIds.onBoardStopItem, parent, false);
            holder = new ChildViewHolder();
            holder.nameText = (TextView) convertView.findViewById(ViewIds.stopName);
            holder.poiText = (TextView) convertView.findViewById(ViewIds.pointsOfInterest);
            holder.timeText = (TextView) convertView.findViewById(ViewIds.arrivalTime);
            holder.routeImage = (ImageView) convertView.findViewById(ViewIds.nextStopImage);
            holder.freeZoneBadge = (ImageView) convertView.findViewById(ViewIds.freeZoneBadge);
            holder.zone2Badge = (ImageView) convertView.findViewById(ViewIds.zoneTwoBadge);
            holder.connectingTrainsIcon = (ImageView) convertView.findViewById(ViewIds.connectingTrains);
            holder.connectingTramsIcon = (ImageView) convertView.findViewById(ViewIds.connectingTrams);
            holder.connectingBusesIcon = (ImageView) convertView.findViewById(ViewIds.connectingBuses);
            holder.turnImage = (ImageView) convertView.findViewById(ViewIds.turnImage);
            holder.easyAccessIcon = (ImageView) convertView.findViewById(ViewIds.easyAccess);
            holder.reminderIcon = (ImageView) convertView.findViewById(ViewIds.reminderIcon);
            holder.routeColourImage = (ImageView) convertView.findViewById(ViewIds.routeColourImage);
            holder.tramIcon = (ImageView) convertView.findViewById(ViewIds.tramIcon);
            holder.favouriteIcon = (ImageView) convertView.findViewById(ViewIds.favouriteIcon);
            holder.freeZoneLabel = (ImageView) convertView.findViewById(ViewIds.freeZoneLabel);
            holder.ftzImage = (ImageView) convertView.findViewById(ViewIds.ftzImage);


            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        currentImageView = holder.tramIcon;

        // An image id of 0 means the stop has no free-zone image; INVISIBLE keeps the image's
        // space in the row.
        if (time.getStop().getFtzImageId() == 0)
            holder.ftzImage.setVisibility(View.INVISIBLE);
        else {
            holder.ftzImage.setVisibility(View.VISIBLE);
            holder.ftzImage.setImageResource(time.getStop().getFtzImageId());
            holder.ftzImage.setBackgroundColor(Color.TRANSPARENT);
        }

        // 0: first stop of the journey, 2: last stop, 1: any stop in between
        int type;
        // The last-stop test runs first, so a journey with a single stop is drawn as an end (type
        // 2), not as a start.
        if (isLastChild && groupPosition == this.suburbGroups.size() - 1)
            type = 2;
        else if (groupPosition == 0 && childPosition == 0)
            type = 0;
        else
            type = 1;
        // A null colour falls back to the gray images in setRouteImage.
        String routeColour = timeResult.getRoute().getColour();

        setRouteImage(holder.routeColourImage, routeColour, type);
        if (favouriteStops.isFavourite(time.getStop().getTrackerID())) {
            holder.favouriteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favouriteIcon.setVisibility(View.GONE);
        }



        // Label is "<number>: <name>", built by stopLabel.
        holder.nameText.setText(stopLabel(time.getStop()));
        if (time.getStop().getPointsOfInterest() != null) {
            // Adds a space after each comma for display, e.g. "Park,Zoo" becomes "Park, Zoo".
            holder.poiText.setText(time.getStop().getPointsOfInterest().replace(",", ", "));
            holder.poiText.setVisibility(View.VISIBLE);
        } else
            holder.poiText.setVisibility(View.GONE);

        holder.timeText.setText(arrivalText(time));

        // Each connection icon shows only when its text is non-null and not blank after trimming;
        // otherwise the icon is INVISIBLE and still takes its space in the row.
        if (time.getStop().getConnectingTrains() != null) {
            if (!time.getStop().getConnectingTrains().trim().equalsIgnoreCase("")) {
                holder.connectingTrainsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.connectingTrainsIcon.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.connectingTrainsIcon.setVisibility(View.INVISIBLE);
        }

        if (time.getStop().getConnectingTrams() != null) {
            if (!time.getStop().getConnectingTrams().trim().equalsIgnoreCase("")) {
                holder.connectingTramsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.connectingTramsIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.connectingTramsIcon.setVisibility(View.INVISIBLE);
        }

        if (time.getStop().getConnectingBuses() != null) {
            if (!time.getStop().getConnectingBuses().trim().equalsIgnoreCase("")) {
                holder.connectingBusesIcon.setVisibility(View.VISIBLE);
            } else {
                holder.connectingBusesIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.connectingBusesIcon.setVisibility(View.INVISIBLE);
        }
        if (time.getStop().isEasyAccessStop()) {
            holder.easyAccessIcon.setVisibility(View.VISIBLE);
        } else {
            holder.easyAccessIcon.setVisibility(View.INVISIBLE);
        }


        // isNextStop compares tracker ids with the stop at startingIndex, and also with the one
        // after it when no destination is set.
        if (isNextStop(time.getStop())) {
            holder.routeImage.setVisibility(View.VISIBLE);
        } else {
            holder.routeImage.setVisibility(View.INVISIBLE);
        }

        // The reminder icon follows the main activity's current-stop check, not the entries in
        // reminderPrefs.
        if (TramTrackerMainActivity.getInstance().isCurrentStop(time.getStop())) {
            holder.reminderIcon.setVisibility(View.VISIBLE);
        } else {
            holder.reminderIcon.setVisibility(View.GONE);
        }


        final Resources r = activity.getResources();
        // Converts a row height of 69 dp to pixels for this display, e.g. 138 px at density 2.0.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                69,
                r.getDisplayMetrics()
        );

        // New layout params are built on every bind, and both branches below set their margins, so
        // a recycled row never keeps the previous row's offset.
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) px);
        // A free-zone stop shifts routeImage right by 20 dp and shows the free-zone badge and
        // label; any other stop resets the margin to 0 and picks its badges from the zone text.
        if (time.getStop().IsInFreeZone()) {

            float ftzOffset = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20,
                    r.getDisplayMetrics()
            );
            holder.freeZoneBadge.setVisibility(View.VISIBLE);
            holder.zone2Badge.setVisibility(View.INVISIBLE);
            holder.freeZoneLabel.setVisibility(View.VISIBLE);
            holder.freeZoneLabel.setContentDescription("Free Tram Zone");

            lparams.setMargins((int) ftzOffset, 0, 0, 0);
            holder.routeImage.setLayoutParams(lparams);
        } else {
            lparams.setMargins(0, 0, 0, 0);
            holder.routeImage.setLayoutParams(lparams);

            // A missing zone, or the literal text "null", is written back to the Stop as "1", so
            // later reads of that Stop also see zone 1.
            if (time.getStop().getZone() == null || time.getStop().getZone().equalsIgnoreCase(
                    "null")
                    )
                time.getStop().setZone("1");

            // The zone text is matched by substring: "1" without "2" hides every badge, and any
            // text containing "2", such as "1,2", shows the zone-2 badge.
            if (time.getStop().getZone().contains("1") && !time.getStop().getZone().contains("2")) {
                holder.freeZoneBadge.setVisibility(View.INVISIBLE);
                holder.freeZoneLabel.setVisibility(View.INVISIBLE);
                holder.zone2Badge.setVisibility(View.INVISIBLE);

            } else if (time.getStop().getZone().contains("2")) {
                holder.freeZoneBadge.setVisibility(View.INVISIBLE);
                holder.freeZoneLabel.setVisibility(View.INVISIBLE);
                holder.zone2Badge.setVisibility(View.VISIBLE);

            }
        }


        if (time.getStop().getTurnType() != null) {
            holder.turnImage.setVisibility(View.INVISIBLE);
        } else {
            holder.turnImage.setVisibility(View.INVISIBLE);
        }


        // The listener captures this row's arrival, so it is replaced on every bind; a tap
        // announces the stop label for accessibility and opens the stop detail.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TramTrackerMainActivity.getInstance().announceForAccessibility(stopLabel(time.getStop()));
                openStopDetail(time);
            }
        });

        // Marks the row as pressed on any touch and returns false, so click and long-click
        // handling still run.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.setPressed(true);
                return false;
            }
        });

        // A long press starts the stop-alarm flow for this row's arrival.
        convertView.setOnLongClickListener(new StopLongClickListener(this, time));

        return convertView;
    }



    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the stops in the visible group at this position.
        return getStopsForGroup(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return visibleGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return visibleGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is its position, which matches the group part of getChildId.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(LayoutIds.onBoardSuburbHeader, parent, false);
            holder = new GroupViewHolder();
            holder.suburbName = (TextView) convertView.findViewById(ViewIds.suburbName);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        OnBoardStopsBySuburb group = (OnBoardStopsBySuburb) getGroup(groupPosition);
        // The header shows the group's suburb name, which is never null for a visible group.
        holder.suburbName.setText(group.getSuburb());

        return convertView;

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Header view looked up once for each inflated group row.
     */
    static class GroupViewHolder {
        TextView suburbName;
    }

    /**
     * Child-row views, filled once when a row is inflated and reused through the row tag.
     */
    static class ChildViewHolder {
        TextView nameText;
        TextView poiText;
        TextView timeText;
        ImageView routeImage;
        ImageView freeZoneBadge;
        ImageView zone2Badge;
        ImageView turnImage;
        ImageView tramIcon;
        ImageView connectingTrainsIcon;
        ImageView connectingTramsIcon;
        ImageView connectingBusesIcon;
        ImageView easyAccessIcon;
        ImageView reminderIcon;
        ImageView freeZoneLabel;
        ImageView routeColourImage;
        ImageView ftzImage;
        ImageView favouriteIcon;
    }

    /**
     * Walks predictedArrivals in order and adds each stop to the last group when the suburbs match
     * ignoring case, or else to a new group, so a suburb that comes back later forms a second
     * group: suburbs A, A, B, A give [A, A], [B], [A]. The lists must be empty on entry, which is
     * why updateResult clears them first.
     */
    public void buildSuburbGroups() {
        for (PredictedArrivalTime p : (ArrayList<PredictedArrivalTime>) predictedArrivals) {
            // An exception for one stop skips that stop, and the loop goes on with the next.
            try {
                OnBoardStopsBySuburb suburbRec;

                if (this.suburbGroups.size() >= 1) {
                    suburbRec = (OnBoardStopsBySuburb) this.suburbGroups.get(this.suburbGroups.size() - 1);
                    if (suburbRec != null) {
                        // A new group starts when the last group's suburb is null or differs from
                        // this stop's suburb; setSuburb below then copies this stop's suburb,
                        // which may itself be null.
                        if (suburbRec.getSuburb() == null || !suburbRec.getSuburb().equalsIgnoreCase(p.getStop().getSuburb())) {
                            suburbRec = new OnBoardStopsBySuburb();
                            this.suburbGroups.add(suburbRec);
                        }
                    } else {
                        suburbRec = new OnBoardStopsBySuburb();
                        this.suburbGroups.add(suburbRec);
                    }
                } else {
                    suburbRec = new OnBoardStopsBySuburb();
                    this.suburbGroups.add(suburbRec);
                }
                suburbRec.setSuburb(p.getStop().getSuburb());
                suburbRec.addStop(p);
            } catch (Exception e) {

            }
        }
        // Only groups with a non-null suburb become visible, so stops with a null suburb are not
        // listed.
        for (int x = 0; x < this.suburbGroups.size(); x++) {
            if (((OnBoardStopsBySuburb) this.suburbGroups.get(x)).getSuburb() != null) {
                this.visibleGroups.add((OnBoardStopsBySuburb) this.suburbGroups.get(x));
            }
        }

    }

    /**
     * The position indexes visibleGroups, not suburbGroups.
     */
    public ArrayList getStopsForGroup(int groupPosition) {
        return ((OnBoardStopsBySuburb) this.visibleGroups.get(groupPosition)).getStops();
    }

    /**
     * Shown by StopLongClickListener and ReminderConfirmListener when hasEnoughTimeForAlarm
     * returns false.
     */
    final String tooCloseMessage = "You can't set an alarm within 2 minutes of your destination.";

    /**
     * StopLongClickListener creates a new builder here on each long press that has enough time.
     */
    AlertDialog.Builder alarmDialog;

    /**
     * Shows an android toast message to notify the user when the alarm will be activated.
     * Alarm will be activated two minutes before the expected prediction time.
     */
    final void showAlarmToast(PredictedArrivalTime time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time.getArrivalTime());
        // Subtracts 120000 ms, so an arrival at 10:15 gives an alert time of 10:13.
        Date alertDate = new Date(calendar.getTimeInMillis() - (1000 * 60 * 2));

        String alertTime;

        // Follows the device's 12- or 24-hour setting and uses the matching format string
        // resource.
        if (DateFormat.is24HourFormat(activity))
            alertTime = new SimpleDateFormat(activity.getResources().getString(StringIds.timeFormat24Hour)).format(alertDate);
        else
            alertTime = new SimpleDateFormat(activity.getResources().getString(StringIds.timeFormat12Hour)).format(alertDate);
        String message = "You will be alerted at " + alertTime + ". Please tap on the notification to get updated real-time information.";
        Toast.makeText(TramTrackerMainActivity.instance, message, Toast.LENGTH_LONG).show();
    }

    public boolean isNextStop(Stop stop) {
        // A startingIndex at or past the end of the list means no stop is next.
        if (this.startingIndex >= this.predictedArrivals.size())
            return false;
        // Stops are matched by tracker id, so any Stop with the same id counts as next.
        if (((PredictedArrivalTime) this.predictedArrivals.get(this.startingIndex)).getStop().getTrackerID() == stop.getTrackerID()) {
            return true;
        }
        // without a destination and before the last stop, the following stop also counts
        if (!this.hasDestination && this.startingIndex < this.predictedArrivals.size() - 1) {
            if (((PredictedArrivalTime) this.predictedArrivals.get(startingIndex + 1)).getStop().getTrackerID() == stop
                    .getTrackerID()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if user has enough time to set an alarm for the stop, which needs
     * more than two minutes until the expected arrival time.
     */
  	public boolean hasEnoughTimeForAlarm(PredictedArrivalTime time) {
		int mins = 0;
		try {
			// Joda counts whole minutes from now to the arrival and drops any remainder, so 2 min
			// 59 s gives 2 and fails the test below. A missing arrival time throws here, and that
			// case counts as not enough time.
			mins = Minutes.minutesBetween(new DateTime(), new DateTime(time.getArrivalTime().getTime())).getMinutes();
            DebugLog.log("isTwoMinValid: "+mins);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Needs at least 3 whole minutes; an arrival exactly 2 minutes away is refused.
		if (mins > 2)
			return true;
		else
			return false;
	}

	/**
	 * Returns the text shown as the arrival time of a stop: a label when a
	 * destination is set and the stop is the next one, otherwise the formatted
	 * arrival time, or a placeholder text when no arrival time is known.
	 */

    final String arrivalText(PredictedArrivalTime time)
    {
        Date dateTime = time.getArrivalTime();

        // The label replaces the time only when a destination is set and this stop is the next
        // one.
        if (!hasDestination || !isNextStop(time.getStop())) {
            if (dateTime != null) {
                return DateFormat.is24HourFormat(activity)
                        ? new SimpleDateFormat(activity.getResources().getString(StringIds.timeFormat24Hour)).format(dateTime)
                        : new SimpleDateFormat(activity.getResources().getString(StringIds.timeFormat12Hour)).format(dateTime);
            }
            return activity.getResources().getString(StringIds.noArrivalTime);
        } else {
            if (startingAtStop) {
                return activity.getResources().getString(StringIds.arrivalAtStopLabel);
            } else {
                return activity.getResources().getString(StringIds.arrivalNextStopLabel);
            }
        }
    }

    /**
     * Builds "<number>: <name>", e.g. 12 and "Park Rd" give "12: Park Rd"; with a null name only
     * the number is returned and an error is logged.
     */
    private String stopLabel(Stop stop) {
        String label = "";
        label = label.concat(
                String.valueOf(stop.getStopNumber())
        );
        if (stop.getStopName() == null) {
            Log.e("getStopDescription", "Stop name not available for trackerid = "
                            + stop.getStopNumber()
            );
        } else {
            label = label.concat(": ").concat(stop.getStopName());
        }
        return label;
    }

    private PredictedArrivalTime getArrivalAt(int groupPosition, int childPosition) {
        return (PredictedArrivalTime) getStopsForGroup(groupPosition).get(childPosition);
    }

    /**
     * Opens OnBoardStopActivity in tab 3 of the main activity and passes the tapped Stop and the
     * whole arrival list as the extras "stop_info" and "predicted_info".
     */
    private void openStopDetail(PredictedArrivalTime time) {
        Intent stopDetailIntent = new Intent(activity, OnBoardStopActivity.class);
        stopDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        stopDetailIntent.putExtra("stop_info", time.getStop());
        stopDetailIntent.putExtra("predicted_info", this.predictedArrivals);
        TramTrackerMainActivity.getInstance().showInTab(3, this.activity.getResources().getString(StringIds.stopDetailTitle), stopDetailIntent);
    }

    /**
     * Maps the colour name, ignoring case, and the row type to a drawable: type 0 is a start, 2 an
     * end, and any other value a middle. GREEN, CYAN, YELLOW, PINK, ORANGE and TEAL each have
     * their own images; null or any other name uses gray. E.g. "pink" with type 2 gives
     * pinkRouteEnd.
     */
    private void setRouteImage(ImageView routeIcon, String routeColour, int type) {
        if (routeColour == null) {
            routeColour = "GRAY";
        }
        routeIcon.setImageResource(routeColour
                .equalsIgnoreCase("GREEN") ? (type == 0 ? DrawableIds.greenRouteStart
                : (type == 2 ? DrawableIds.greenRouteEnd : DrawableIds.greenRouteMiddle))
                : (routeColour.equalsIgnoreCase("CYAN") ? (type == 0 ? DrawableIds.cyanRouteStart
                : (type == 2 ? DrawableIds.cyanRouteEnd : DrawableIds.cyanRouteMiddle))
                : (routeColour.equalsIgnoreCase("YELLOW") ? (type == 0 ? DrawableIds.yellowRouteStart
                : (type == 2 ? DrawableIds.yellowRouteEnd : DrawableIds.yellowRouteMiddle))
                : (routeColour.equalsIgnoreCase("PINK") ? (type == 0 ? DrawableIds.pinkRouteStart
                : (type == 2 ? DrawableIds.pinkRouteEnd : DrawableIds.pinkRouteMiddle))
                : (routeColour.equalsIgnoreCase("ORANGE") ? (type == 0 ? DrawableIds.orangeRouteStart
                : (type == 2 ? DrawableIds.orangeRouteEnd : DrawableIds.orangeRouteMiddle))
                : (routeColour.equalsIgnoreCase("TEAL") ? (type == 0 ? DrawableIds.tealRouteStart
                : (type == 2 ? DrawableIds.tealRouteEnd : DrawableIds.tealRouteMiddle))
                : (type == 0 ? DrawableIds.grayRouteStart
                : (type == 2 ? DrawableIds.grayRouteEnd : DrawableIds.grayRouteMiddle)
                )))))));
    }


    /**
     * Moves the next-stop marker without rebuilding the groups; notifyDataSetChanged makes the
     * list rebind its rows, so icons and arrival texts follow the new index.
     */
    public void updateSelection(int stopPosition, boolean hasDestination) {
        this.startingIndex = stopPosition;
        this.hasDestination = hasDestination;
        startingAtStop = false;
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the whole journey. Both lists are cleared before the rebuild because
     * buildSuburbGroups only appends; then the same selection state as in updateSelection is set
     * and the list refreshed.
     */
    public void updateResult(PredictedTimeResult result, int stopPosition,
                             boolean hasDestination) {
        this.timeResult = result;
        this.predictedArrivals = result.getAlPredictedArrivalTime();
        this.suburbGroups.clear();
        this.visibleGroups.clear();
        buildSuburbGroups();
        this.startingIndex = stopPosition;
        this.hasDestination = hasDestination;
        startingAtStop = false;
        super.notifyDataSetChanged();
    }
}
