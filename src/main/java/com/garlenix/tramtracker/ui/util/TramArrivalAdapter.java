/*
 * Backs the PID arrival list: each item is a destination group drawn as a table of up to three
 * service rows, each showing a tram's headboard, destination, class and feature icons, occupancy
 * and arrival time, with spoken descriptions. getView reuses a GroupViewHolder kept as the row's
 * tag, binds slots 0 to 2 through bindTram, then applies expand state, route colours and
 * short-group trimming in that order. Expand state lives in the destinations list of string keys,
 * so it survives view recycling and data refreshes; route colours come from the map given to
 * updateData. Rows with a vehicle number get a tap handler for the on-board screen and an
 * AlarmLongClickListener that shares this adapter's dialog, interval and reminder fields.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.DestinationGroup;
import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.OnBoardActivity;
import com.garlenix.tramtracker.ui.PIDActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class TramArrivalAdapter extends ArrayAdapter
{

    /**
     * The activity that this adapter is running inside of.
     */
    final PIDActivity activity;

    /**
     * The data for this adapter i.e. the list of destination groups
     */
    private ArrayList groups;

    /**
     * Reminder objects
     */
    Reminders reminder = null;
    /**
     * Interval in minutes, written by SetAlarmClickListener from the dialog's checked option and
     * read by isAfterInterval; starts at 0.
     */
    int selectedInterval;

    /**
     * Reminder dialogs
     */
    RadioOptionsDialog alarmDialog;

    /**
     * Flags
     */
    boolean alarmSet = false;
    /**
     * Preferences
     */
    ReminderPreferences reminderPreferences;
    /**
     * Destinations and headboard routes of the groups that are currently expanded
     */
    private ArrayList destinations;
    /**
     * The stop
     */
    Stop stop;
    /**
     * Keys are route numbers formatted as strings, e.g. route 96 as "96". Values are Pairs of hex
     * colour strings without the leading '#': first for the route background, second for text and
     * icon tint. updateData replaces the whole map.
     */
    private Map routeColors = new HashMap();

    /**
     * Cached views of one service row, found once by createRowHolder when a group row is inflated
     * and reused on every rebind, so bindTram must set or reset each view it touches.
     */
    static class TramRowHolder {
        View colorBar;              // Route colour accent bar
        View destinationBlock;
        TextView headboardText;     // Route number / headboard
        TextView secondHeadboardText;
        TextView thirdHeadboardText;
        TextView destinationText;   // Destination
        ImageView tramClassIcon;
        ImageView lowFloorIcon;     // Low floor accessibility icon
        ImageView airConIcon;       // Air conditioned icon
        ImageView plannedOccupationIcon;
        ImageView disruptionIcon;
        ImageView specialEventIcon;
        TextView minutesText;       // Arrival time display
        TextView clockText;         // Clock time (long-wait format)
        TextView amPmText;          // AM/PM (long-wait, 12 hr)
        RelativeLayout clickArea;   // Tram icon clickable area
        ImageView vehicleIcon;      // Tram icon
        RelativeLayout alarmArea;   // Alarm/arrival area
        ImageView occupancyIcon;
        TextView occupancyText;

        TableRow firstDescriptionRow;
        TableRow secondDescriptionRow;
        TableRow thirdDescriptionRow;
    }

    /** Holds the shared group-level views (table, icons) for a destination group row. */
    static class GroupViewHolder {
        TableLayout table;
        TableRow firstRow;
        TableRow secondRow;
        TableRow thirdRow;
        /**
         * firstIcon is the expand icon and secondIcon is the collapse icon. setExpanded shows at
         * most one of them at a time.
         */
        ImageView firstIcon;
        ImageView secondIcon;

        /**
         * Holders for the three service rows, in the slot order 0, 1, 2 that getView passes to
         * bindTram.
         */
        TramRowHolder firstRowHolder;
        TramRowHolder secondRowHolder;
        TramRowHolder thirdRowHolder;
    }

    /**
     * groups is the same list handed to the ArrayAdapter constructor, and updateData refills it in
     * place. The expanded-key list starts empty, so each group begins collapsed unless later code
     * expands it.
     */
    public TramArrivalAdapter(PIDActivity activity, ArrayList groups, Stop stop)
    {
        super(activity, R.layout.destination_group_row, groups);
        this.activity = activity;
        this.groups = groups;
        this.stop = stop;
        this.reminderPreferences = new ReminderPreferences(activity);
        this.destinations = new ArrayList();
    }

    final void showAlarmConfirmation(int minutes, Reminders reminder)
    {
        String strText = "";
        // The Calendar round trip yields a Date for the same instant as the reminder's stored
        // epoch milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(reminder.getReminderTime());

        Date reminderTime = new Date(cal.getTimeInMillis());

        String startTimeFormat, startTime;

        if (DateFormat.is24HourFormat(this.activity)) {
            startTimeFormat = this.activity.getResources().getString(R.string.alarm_time_format_24);
            SimpleDateFormat formatter = new SimpleDateFormat(startTimeFormat);
            startTime = formatter.format(reminderTime);
        } else {
            startTimeFormat = this.activity.getResources().getString(R.string.alarm_time_format_12);
            SimpleDateFormat formatter = new SimpleDateFormat(startTimeFormat);
            startTime = formatter.format(reminderTime);
        }

        strText = strText + "You will be alerted at " + startTime + ". Please tap on the notification to get updated real-time information.";

        Toast.makeText(TramTrackerMainActivity.instance, strText,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Each lookup searches only within the given row, and findViewById gives null for an id not
     * found there; bindTram's null checks on the extra headboards and description rows cover that
     * case.
     */
    private TramRowHolder createRowHolder(
            TableRow rowView) {
        TramRowHolder holder = new TramRowHolder();
        holder.colorBar = rowView.findViewById(R.id.colour_bar);
        holder.destinationBlock = rowView.findViewById(R.id.destination_block);
        holder.headboardText = rowView.findViewById(R.id.headboard_7);
        holder.secondHeadboardText = rowView.findViewById(
                R.id.headboard_8);
        holder.thirdHeadboardText = rowView.findViewById(
                R.id.headboard_9);
        holder.destinationText = rowView.findViewById(R.id.stop_1);
        holder.tramClassIcon = rowView.findViewById(R.id.tram_class_icon);
        holder.lowFloorIcon = rowView.findViewById(R.id.low_floor_icon);
        holder.airConIcon = rowView.findViewById(R.id.air_con_icon);
        holder.plannedOccupationIcon =
                rowView.findViewById(R.id.planned_occupation_icon);
        holder.disruptionIcon = rowView.findViewById(R.id.disruption_icon);
        holder.specialEventIcon = rowView.findViewById(R.id.special_event_icon);
        holder.minutesText = rowView.findViewById(R.id.headboard_5);
        holder.clockText = rowView.findViewById(R.id.clock_view2);
        holder.amPmText = rowView.findViewById(R.id.ampm_view2);
        holder.clickArea = rowView.findViewById(R.id.tram_click_area);
        holder.vehicleIcon = rowView.findViewById(R.id.vehicle_icon);
        holder.alarmArea = rowView.findViewById(R.id.alarm_area);
        holder.occupancyIcon =
                rowView.findViewById(R.id.occupancy_icon);
        holder.occupancyText =
                rowView.findViewById(R.id.occupancy_text);

        holder.firstDescriptionRow = rowView.findViewById(R.id.service_row_1);
        holder.secondDescriptionRow = rowView.findViewById(R.id.service_row_2);
        holder.thirdDescriptionRow = rowView.findViewById(R.id.service_row_3);

        return holder;
    }

    /**
     * Hides both expand and collapse icons, shows the second and third rows and records the group
     * as expanded, so such rows have no toggle and show every slot until updateRowVisibility trims
     * them.
     */
    private void setGroupVisibility(GroupViewHolder g, DestinationGroup group) {
        g.firstIcon.setVisibility(View.INVISIBLE);
        g.secondIcon.setVisibility(View.INVISIBLE);

        g.secondRow.setVisibility(View.VISIBLE);
        g.thirdRow.setVisibility(View.VISIBLE);

        addDestination(group);
    }

    /**
     * Throws NullPointerException if the route has no colour entry, so callers check the map
     * first. For route 96 it reads the Pair under "96" and parses '#' followed by its first
     * string.
     */
    private int getRouteColor(Tram service) {
        return Color.parseColor(String.format("#%s", ((Pair) Objects.requireNonNull(this.routeColors.get(String.format("%s", service.getRouteNumber())))).first));
    }

    /**
     * Same lookup as getRouteColor but parses the Pair's second string, used for headboard text
     * and icon tint.
     */
    private int getRouteSecondaryColor(Tram service) {
        return Color.parseColor(String.format("#%s", ((Pair) Objects.requireNonNull(this.routeColors.get(String.format("%s", service.getRouteNumber())))).second));
    }

    /**
     * Builds the spoken description from features, route and destination, disruption notices,
     * arrival time and occupancy. A low-floor, air-conditioned route 96 tram 5 minutes away, with
     * no disruptions and occupancy EMPTY, reads "Low floor and air conditioned tram on route 96
     * going to <destination> is due to arrive in 5 minutes and is not busy".
     */
    private String describeTram(Tram tram) {
        String description = "";

        if (tram.isLowFloor() && tram.isHasAirCon()) {
            description += "Low floor and air conditioned";
        } else if (tram.isLowFloor()) {
            description += "Low floor";
        } else if (tram.isHasAirCon()) {
            description += "Air conditioned";
        }

        // With neither feature set, the sentence starts with a leading space, " tram on route
        // ...".
        description += String.format(Locale.ENGLISH," tram on route %d going to %s", tram.getRouteNumber(), tram.getDestination());

        // Branches run from all three flags down to single flags, so each combination adds exactly
        // one phrase.
        if (tram.hasUnplannedDisruption() || tram.hasPlannedOccupation() || tram.hasSpecialEvent()) {
            if (tram.hasUnplannedDisruption() && tram.hasPlannedOccupation() && tram.hasSpecialEvent()) {
                description += " is affected by a disruption, a planned occupation and a special event";
            } else if (tram.hasUnplannedDisruption() && tram.hasPlannedOccupation()) {
                description += " is affected by a disruption and a planned occupation";
            } else if (tram.hasUnplannedDisruption() && tram.hasSpecialEvent()) {
                description = description + " is affected by a disruption and a special event";
            } else if (tram.hasPlannedOccupation() && tram.hasSpecialEvent()) {
                description = description + " is affected by a planned occupation and a special event";
            } else if (tram.hasUnplannedDisruption()) {
                description = description + " is affected by a disruption";
            } else if (tram.hasPlannedOccupation()) {
                description = description + " is affected by a planned occupation";
            } else if (tram.hasSpecialEvent()) {
                description = description + " is affected by a special event";
            }
        }

        int minutes = tram.getMinutesFromServerResponseTime();
        String arrivalString;
        // Same thresholds as getArrivalText and bindTram: 0 means now, above 60 gives a date and
        // clock time, and everything else, negatives included, is read as a count of minutes.
        if (minutes == 0) {
            arrivalString = " is due to arrive now";
            description += arrivalString;
        } else if (minutes > 60) {
            String date = formatDate(tram.getArrivalTime());
            String time = formatArrivalTime(tram.getArrivalTime());

            if (DateFormat.is24HourFormat(this.activity)) {
                arrivalString = String.format(Locale.ENGLISH," is due to arrive %s %s", date, time);
                description += arrivalString;
            } else {
                arrivalString = String.format(Locale.ENGLISH," is due to arrive %s %s %s", date, time, formatAmPm(tram.getArrivalTime()));

                description += arrivalString;
            }
        } else {
            arrivalString = String.format(Locale.ENGLISH," is due to arrive in %d minutes", minutes);
            description += arrivalString;
        }

        // An occupancy level outside these values adds no clause.
        if (Objects.equals(tram.getOccupancyLevel(), "EMPTY")) {
            arrivalString = " and is not busy";
            description += arrivalString;
        } else if (Objects.equals(tram.getOccupancyLevel(), "MANY_SEATS_AVAILABLE")) {
            arrivalString = " and is slightly busy";
            description += arrivalString;
        } else if (Objects.equals(tram.getOccupancyLevel(), "FEW_SEATS_AVAILABLE") || Objects.equals(tram.getOccupancyLevel(), "STANDING_ROOM_ONLY")) {
            arrivalString = " and is busy";
            description += arrivalString;
        } else if (Objects.equals(tram.getOccupancyLevel(), "CRUSHED_STANDING_ROOM_ONLY") || Objects.equals(tram.getOccupancyLevel(), "FULL")) {
            arrivalString = " and is very busy";
            description += arrivalString;
        } else if (Objects.equals(tram.getOccupancyLevel(), "NO_DATA_AVAILABLE")) {
            arrivalString = " with no occupancy data available";
            description += arrivalString;
        } else if (Objects.equals(tram.getOccupancyLevel(), "NOT_ACCEPTING_PASSENGERS")) {
            arrivalString = " and is not in service";
            description += arrivalString;
        }

        return description;
    }

    /**
     * Spoken when a tram is tapped: the headboard, a separator, the destination, a separator and
     * the tram-info suffix.
     */
    private String buildHeadboardText(Tram tram) {
        return tram.getHeadboardNo()
                .concat(activity.getString(R.string.description_separator))
                .concat(tram.getDestination())
                .concat(activity.getString(R.string.description_separator))
                .concat(activity.getString(R.string.tram_info_suffix));
    }

    /**
     * Short arrival text for the alarm area's content description: "now", a date and time (plus
     * AM/PM in 12-hour mode) beyond 60 minutes, otherwise e.g. "12 minutes".
     */
    private String getArrivalText(Tram tram) {
        int mins = tram.getMinutesFromServerResponseTime();
        String arrivalString;
        if (mins == 0) {
            arrivalString = "now";
        } else if (mins > 60) {
            String date = formatDate(tram.getArrivalTime());
            String time = formatArrivalTime(tram.getArrivalTime());

            if (DateFormat.is24HourFormat(this.activity)) {
                arrivalString = String.format(Locale.ENGLISH,"%s %s", date, time);
            } else {
                arrivalString = String.format(Locale.ENGLISH,"%s %s %s", date, time, formatAmPm(tram.getArrivalTime()));
            }
        } else {
            arrivalString = String.format(Locale.ENGLISH,"%d minutes", mins);
        }

        return arrivalString;
    }

    /**
     * Acts only on groups of one or two trams; groups of three or more keep the visibility set
     * earlier in getView. Going through setGroupVisibility also records a short group as expanded,
     * and clearing the table's click handler leaves it with no toggle.
     */
    private void updateRowVisibility(GroupViewHolder g, DestinationGroup group) {
        if (group.size() == 2 || group.size() == 1) {
            this.setGroupVisibility(g, group);
            g.thirdRow.setVisibility(View.GONE);
            g.table.setOnClickListener(null);

            if (group.size() == 1) {
                g.secondRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Strict greater-than against the interval last stored by SetAlarmClickListener: 6 minutes
     * passes a 5-minute interval, 5 minutes does not.
     */
    final boolean isAfterInterval(int minutes) {
        System.out.println("-- is valid :   mins: " + minutes + "  > selectedInterval:" + this.selectedInterval + " : " + (minutes > this.selectedInterval));

        return minutes > this.selectedInterval;
    }

    private void onRowClick(GroupViewHolder g, DestinationGroup group, int position, View v) {
        toggleExpanded(g, group, position);
    }

    /**
     * Announces the headboard text for accessibility before opening the on-board screen for this
     * tram.
     */
    private void onTramClick(Tram service, View v) {

        TramTrackerMainActivity.getInstance().announceForAccessibility(buildHeadboardText(service));

        openOnBoard(service);
    }

    /**
     * Replaces the drawable with a copy of its bitmap, stretched by FIT_XY, and sizes the view
     * from the bitmap's pixels: 1.5 times the width and 2.2 times the height, so a 100 by 40
     * bitmap gives a 150 by 88 view. The drawable must be a BitmapDrawable and the layout params
     * RelativeLayout ones, or the casts throw ClassCastException.
     */
    private void scaleIcon(ImageView view, int size) {

        // Get bitmap from the ImageView.
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) view.getDrawable());

        Bitmap bitmapOriginal = bitmapDrawable .getBitmap();

        view.setScaleType(ImageView.ScaleType.FIT_XY);

        Bitmap bitmapCopy = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), null, true);

        BitmapDrawable resized = new BitmapDrawable(bitmapCopy);

        int width = bitmapCopy.getWidth();
        int height = bitmapCopy.getHeight();

        // Apply the copied bitmap
        view.setImageDrawable(resized);

        // Stretch the ImageView relative to the bitmap size
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        layoutParams.width = (int) (width * 1.5);
        layoutParams.height = (int) (height * 2.2);
        view.setLayoutParams(layoutParams);
    }
    /**
     * The first row always stays visible. Collapsed rows use GONE so they take no space, while the
     * icons use INVISIBLE and keep their place.
     */
    public void setExpanded(GroupViewHolder g, boolean active) {
        if (active) {
            g.firstIcon.setVisibility(View.INVISIBLE);
            g.secondIcon.setVisibility(View.VISIBLE);

            g.secondRow.setVisibility(View.VISIBLE);
            g.thirdRow.setVisibility(View.VISIBLE);
        } else {
            g.firstIcon.setVisibility(View.VISIBLE);
            g.secondIcon.setVisibility(View.INVISIBLE);

            g.secondRow.setVisibility(View.GONE);
            g.thirdRow.setVisibility(View.GONE);
        }
    }

    /**
     * bindTram passes the group size here, not the slot. Size 1 blanks both extra headboards, size
     * 2 only the third, and any other value only the per-row views. Blanked headboards keep the
     * given colour as their background.
     */
    public void clearRowSlot(TramRowHolder h, int routeColor, int slotIndex) {
        if (slotIndex == 1) {
            if (h.secondHeadboardText != null) {
                h.secondHeadboardText.setBackgroundColor(routeColor);
                h.secondHeadboardText.setText("");
            }
            if (h.thirdHeadboardText != null) {
                h.thirdHeadboardText.setBackgroundColor(routeColor);
                h.thirdHeadboardText.setText("");
            }
        } else if (slotIndex == 2) {
            if (h.thirdHeadboardText != null) {
                h.thirdHeadboardText.setBackgroundColor(routeColor);
                h.thirdHeadboardText.setText("");
            }
        }
        h.destinationText.setText("");
        h.tramClassIcon.setVisibility(View.INVISIBLE);
        h.lowFloorIcon.setVisibility(View.GONE);
        h.airConIcon.setVisibility(View.GONE);
        h.plannedOccupationIcon.setVisibility(View.GONE);
        h.disruptionIcon.setVisibility(View.GONE);
        h.specialEventIcon.setVisibility(View.INVISIBLE);
        h.minutesText.setText("");
        h.clockText.setVisibility(View.GONE);
        h.amPmText.setVisibility(View.GONE);
        h.vehicleIcon.setVisibility(View.INVISIBLE);
        // Removing the tap handler stops a recycled row from opening a tram it no longer shows.
        h.clickArea.setOnClickListener(null);
    }

    /**
     * Fills one service slot of a group row. A slot past the group's size is cleared using the
     * last tram's route colour, or white if that route has no entry. A filled slot gets headboard,
     * destination, icons, occupancy, descriptions and arrival text. Listeners are set only when
     * the tram has a vehicle number.
     */
    public void bindTram(TramRowHolder h, DestinationGroup group, int slotIndex) {
        if (group.size() <= slotIndex) {
            Tram lastTram = group.getNextServiceTram(group.size() - 1);

            int defaultColor = Color.WHITE;

            if (this.routeColors.get(String.format("%s", lastTram.getRouteNumber())) != null) {
                defaultColor = Color.parseColor(String.format("#%s", ((Pair) Objects.requireNonNull(this.routeColors.get(String.format("%s", lastTram.getRouteNumber())))).first));
            }
            clearRowSlot(h, defaultColor, group.size());
            return;
        }

        // The lambda and alarm listener below capture this tram, so taps act on it until the row
        // is bound again.
        final Tram t = group.getNextServiceTram(slotIndex);

        // Resource colours are the fallback for routes missing from routeColors.
        int defaultColor = this.activity.getResources().getColor(R.color.default_route_colour);
        int defaultTextColor = this.activity.getResources().getColor(R.color.default_route_text_colour);

        int routeColor = defaultColor;
        int routeTextColor = defaultTextColor;

        if (this.routeColors.get(String.format("%s", t.getRouteNumber())) != null) {
            routeColor = getRouteColor(t);
            routeTextColor = getRouteSecondaryColor(t);
        }

        // Slot 0 always shows the headboard. A known route recolours it, and
        // setBackgroundResource(0) first drops the layout's background so the plain colour shows.
        if (slotIndex == 0) {
            h.headboardText.setText(t.getHeadboardNo());

            if (this.routeColors.get(String.format("%s", t.getRouteNumber())) != null) {
                h.headboardText.setTextColor(routeTextColor);
                h.headboardText.setBackgroundResource(0);
                h.headboardText.setBackgroundColor(routeColor);
            }
        } else {
            // In a mixed group each slot shows its own route in the extra headboard views; a
            // single-route group blanks the repeated headboard and only carries the route colour
            // down.
            if (group.isGroup()) {
                if (h.secondHeadboardText != null) {
                    h.secondHeadboardText.setText(t.getHeadboardNo());
                    h.secondHeadboardText.setBackgroundColor(routeColor);
                    h.secondHeadboardText.setTextColor(routeTextColor);
                }
                if (h.thirdHeadboardText != null) {
                    h.thirdHeadboardText.setText(t.getHeadboardNo());
                    h.thirdHeadboardText.setBackgroundColor(routeColor);
                    h.thirdHeadboardText.setTextColor(routeTextColor);
                }
            } else {
                if (h.headboardText != null) {
                    h.headboardText.setText("");
                }
                if (h.secondHeadboardText != null && this.routeColors.get(String.format("%s", t.getRouteNumber())) != null) {
                    h.secondHeadboardText.setBackgroundColor(routeColor);
                }
                if (h.thirdHeadboardText != null && this.routeColors.get(String.format("%s", t.getRouteNumber())) != null) {
                    h.thirdHeadboardText.setBackgroundColor(routeColor);
                }
            }
        }

        h.destinationText.setText(t.getDestination());

        h.tramClassIcon.setVisibility(View.VISIBLE);

        // Tram class icon, each stretched by scaleIcon
        if (t.getTramClass() == 1) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_1);
            this.scaleIcon(h.tramClassIcon, 450);
        } else if (t.getTramClass() == 2) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_1);
            this.scaleIcon(h.tramClassIcon, 450);
        } else if (t.getTramClass() == 3) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_3);
            this.scaleIcon(h.tramClassIcon, 450);
        } else if (t.getTramClass() == 4) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_4);
            this.scaleIcon(h.tramClassIcon, 420);
        } else if (t.getTramClass() == 5) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_4);
            this.scaleIcon(h.tramClassIcon, 420);
        } else if (t.getTramClass() == 6) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_6);
            this.scaleIcon(h.tramClassIcon, 435);
        } else if (t.getTramClass() == 7) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_7);
            this.scaleIcon(h.tramClassIcon, 480);
        } else if (t.getTramClass() == 8) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_7);
            this.scaleIcon(h.tramClassIcon, 480);
        } else if (t.getTramClass() == 9) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_9);
            this.scaleIcon(h.tramClassIcon, 470);
        } else if (t.getTramClass() == 10) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_10);
            this.scaleIcon(h.tramClassIcon, 460);
        } else if (t.getTramClass() == 11) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_11);
            this.scaleIcon(h.tramClassIcon, 530);
        } else if (t.getTramClass() == 12) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_12);
            this.scaleIcon(h.tramClassIcon, 550);
        } else if (t.getTramClass() == 13) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_13);
            this.scaleIcon(h.tramClassIcon, 540);
        } else if (t.getTramClass() == 14) {
            h.tramClassIcon.setImageResource(R.drawable.tram_class_14);
            this.scaleIcon(h.tramClassIcon, 540);
        } else {
            // A class outside 1 to 14 gets no icon. Classes 1 and 2, 4 and 5, and 7 and 8 share
            // drawables above.
            h.tramClassIcon.setVisibility(View.INVISIBLE);
        }

        if (t.isLowFloor()) {
            h.lowFloorIcon.setVisibility(View.VISIBLE);
        } else {
            h.lowFloorIcon.setVisibility(View.GONE);
        }

        if (t.isHasAirCon()) {
            h.airConIcon.setVisibility(View.VISIBLE);
        } else {
            h.airConIcon.setVisibility(View.GONE);
        }

        if (t.hasPlannedOccupation()) {
            h.plannedOccupationIcon.setVisibility(View.VISIBLE);
        } else {
            h.plannedOccupationIcon.setVisibility(View.GONE);
        }

        if (t.hasSpecialEvent()) {
            h.specialEventIcon.setVisibility(View.VISIBLE);
        } else {
            h.specialEventIcon.setVisibility(View.GONE);
        }

        if (t.hasUnplannedDisruption()) {
            h.disruptionIcon.setVisibility(View.VISIBLE);
        } else {
            h.disruptionIcon.setVisibility(View.GONE);
        }

        // Known occupancy levels map to five icons with labels, and NOT_ACCEPTING_PASSENGERS
        // reuses the no-data icon with its own label. Any other value hides both views.
        if (Objects.equals(t.getOccupancyLevel(), "EMPTY")) {
            h.occupancyIcon.setVisibility(View.VISIBLE);
            h.occupancyIcon.setImageResource(R.drawable.occupancy_empty);
            h.occupancyText.setVisibility(View.VISIBLE);
            h.occupancyText.setText("Not busy");
        } else if (Objects.equals(t.getOccupancyLevel(), "MANY_SEATS_AVAILABLE")) {
            h.occupancyIcon.setVisibility(View.VISIBLE);
            h.occupancyIcon.setImageResource(R.drawable.occupancy_slightly_busy);
            h.occupancyText.setVisibility(View.VISIBLE);
            h.occupancyText.setText("Slightly busy");
        } else if (Objects.equals(t.getOccupancyLevel(), "FEW_SEATS_AVAILABLE") || Objects.equals(t.getOccupancyLevel(), "STANDING_ROOM_ONLY")) {
            h.occupancyIcon.setVisibility(View.VISIBLE);
            h.occupancyIcon.setImageResource(R.drawable.occupancy_busy);
            h.occupancyText.setVisibility(View.VISIBLE);
            h.occupancyText.setText("Busy");
        } else if (Objects.equals(t.getOccupancyLevel(), "CRUSHED_STANDING_ROOM_ONLY") || Objects.equals(t.getOccupancyLevel(), "FULL")) {
            h.occupancyIcon.setVisibility(View.VISIBLE);
            h.occupancyIcon.setImageResource(R.drawable.occupancy_very_busy);
            h.occupancyText.setVisibility(View.VISIBLE);
            h.occupancyText.setText("Very busy");
        } else if (Objects.equals(t.getOccupancyLevel(), "NO_DATA_AVAILABLE")) {
            h.occupancyIcon.setVisibility(View.VISIBLE);
            h.occupancyIcon.setImageResource(R.drawable.occupancy_no_data);
            h.occupancyText.setVisibility(View.VISIBLE);
            h.occupancyText.setText("No data available");
        } else if (Objects.equals(t.getOccupancyLevel(), "NOT_ACCEPTING_PASSENGERS")) {
            h.occupancyIcon.setVisibility(View.VISIBLE);
            h.occupancyIcon.setImageResource(R.drawable.occupancy_no_data);
            h.occupancyText.setVisibility(View.VISIBLE);
            h.occupancyText.setText("Not in service");
        } else {
            h.occupancyIcon.setVisibility(View.GONE);
            h.occupancyText.setVisibility(View.GONE);
        }

        // Each description row found in this holder gets the same sentence for this slot's tram.
        if (h.firstDescriptionRow != null) {
            h.firstDescriptionRow.setContentDescription(describeTram(t));
        }

        if (h.secondDescriptionRow != null) {
            h.secondDescriptionRow.setContentDescription(describeTram(t));
        }

        if (h.thirdDescriptionRow != null) {
            h.thirdDescriptionRow.setContentDescription(describeTram(t));
        }

        h.alarmArea.setContentDescription(getArrivalText(t));

        // At 0 it shows the arrival-now string at 16sp. Above 60 it shows the formatted arrival
        // time at 13sp, a clock line and, in 12-hour mode, AM/PM. Otherwise the bare number shows
        // at 20sp, e.g. "7". Each branch sets both extra views, so recycled rows lose stale ones.
        int minutes = t.getMinutesFromServerResponseTime();
        if (minutes == 0) {
            h.minutesText.setText(this.activity.getResources().getString(R.string.arrival_now));
            h.minutesText.setTextSize(16.0f);
            h.clockText.setVisibility(View.GONE);
            h.amPmText.setVisibility(View.GONE);
        } else if (minutes > 60) {
            h.minutesText.setTextSize(13.0f);
            h.minutesText.setText(this.formatArrivalTime(t.getArrivalTime()));
            h.clockText.setText(this.formatClock(t.getArrivalTime()));
            h.clockText.setVisibility(View.VISIBLE);
            h.clockText.setTextSize(11.0f);

            if (DateFormat.is24HourFormat(this.activity)) {
                h.amPmText.setVisibility(View.GONE);
            } else {
                h.amPmText.setText(this.formatAmPm(t.getArrivalTime()));
                h.amPmText.setVisibility(View.VISIBLE);
                h.amPmText.setTextSize(10.0f);
            }
        } else {
            h.minutesText.setText(String.valueOf(minutes));
            h.minutesText.setTextSize(20.0f);
            h.clockText.setVisibility(View.GONE);
            h.amPmText.setVisibility(View.GONE);
        }

        // Only trams with a positive vehicle number can be tapped or alarmed, and the alarm
        // listener captures this binding's minutes.
        if (t.getVehicleNumber() > 0) {
            h.vehicleIcon.setVisibility(View.VISIBLE);
            h.clickArea.setOnClickListener(view -> this.onTramClick(t, view));
            h.alarmArea.setOnLongClickListener(new AlarmLongClickListener(this, h, t, minutes));
        } else {
            // Handlers are removed because the holder may still carry those of a tram bound
            // earlier.
            h.vehicleIcon.setVisibility(View.INVISIBLE);
            h.clickArea.setOnClickListener(null);
            h.alarmArea.setOnLongClickListener(null);
        }
    }

    /**
     * Expansion is keyed on isExpanded: an expanded group collapses, and a collapsed one expands.
     * Both changes are announced for accessibility, and on expand the list scrolls to the row.
     */
    public void toggleExpanded(GroupViewHolder g, DestinationGroup group, int position) {
        if (isExpanded(group)) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(this.activity.getString(R.string.group_collapsed));
            setExpanded(g, false);
            // removeDestination drops both possible keys, whichever one addDestination stored.
            removeDestination(group);
        } else {
            TramTrackerMainActivity.getInstance().announceForAccessibility(this.activity.getString(R.string.group_expanded));
            setExpanded(g, true);
            addDestination(group);
            this.activity.scrollToPosition(position);
        }
    }

    /**
     * Called to update the data set
     *
     */
    public void updateData(ArrayList groups, Map routeColors) {
        // Colours are swapped before notifyDataSetChanged, so the rebinding it triggers reads the
        // new map.
        this.routeColors = routeColors;

        if (this.groups == null) {
            this.groups = groups;
        } else {
            // Refilling in place keeps this the same list object the ArrayAdapter was given.
            this.groups.clear();
            this.groups.addAll(groups);
        }

        super.notifyDataSetChanged();
        System.out.println("-- data set changed");
    }

    /**
     * The stop is read by the alarm dialog's message and the reminder fields, so it must be set
     * before a long press.
     */
    public void setStop(Stop stop) {
        this.stop = stop;
    }

    /**
     * The isExpanded check keeps each key in the list only once. Grouped lists store the
     * destination or the headboard route, depending on how they are grouped. Single-route lists
     * store the destination.
     */
    public void addDestination(DestinationGroup group) {
        if (!isExpanded(group)) {
            if (group.isGroup()) {
                if (group.isGroupByDestination()) {
                    destinations.add(group.getDestination());
                } else {
                    destinations.add(group.getHeadboardRoute());
                }
            } else {
                destinations.add(group.getDestination());
            }
        }
    }

    /**
     * Builds or reuses the row, binds all three slots, applies group or single-route styling and
     * finally trims short groups; each later step overrides visibility set by an earlier one.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent)
    {
        GroupViewHolder g;
        // On first inflation the three row holders and both icons are cached in a GroupViewHolder
        // kept as the tag; recycled rows reuse it.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(
                    R.layout.destination_group_row,
                    parent, false);
            g = new GroupViewHolder();
            g.table = row.findViewById(R.id.service_table);

            TableRow r0 = row.findViewById(R.id.service_row_1);
            TableRow r1 = row.findViewById(R.id.service_row_2);
            TableRow r2 = row.findViewById(R.id.service_row_3);

            g.firstRowHolder = createRowHolder(r0);
            g.secondRowHolder = createRowHolder(r1);
            g.thirdRowHolder = createRowHolder(r2);

            g.firstRow = r0;
            g.secondRow = r1;
            g.thirdRow = r2;
            g.firstIcon = row.findViewById(R.id.expand_icon);
            g.secondIcon = row.findViewById(R.id.collapse_icon);
            row.setTag(g);
        } else {
            g = (GroupViewHolder) row.getTag();
        }

        DestinationGroup group = (DestinationGroup) groups.get(position);

        // The toggle runs only when the list holds exactly one group and its second row is hidden.
        // It expands the group unless the group's key is already stored, in which case it
        // collapses it.
        if (groups.size() > 1 || g.secondRow.getVisibility() != View.GONE) {
        } else {
            toggleExpanded(g, group, position);
        }

        // Slots past the group's size are cleared inside bindTram.
        bindTram(g.firstRowHolder, group, 0);
        bindTram(g.secondRowHolder, group, 1);
        bindTram(g.thirdRowHolder, group, 2);

        // Grouped rows are forced expanded with no click handler. The colour bar takes the first
        // service's route colour and the destination block the last service's. When both are
        // known, the icons end up tinted with the last service's text colour.
        if (group.isGroup()) {
            setGroupVisibility(g, group);
            g.table.setOnClickListener(null);

            Tram firstService = group.getNextServiceTram(0);
            // For a one-tram group, first and last are the same tram.
            Tram lastService = group.getNextServiceTram(group.size() - 1);

            if (this.routeColors != null && this.routeColors.get(String.format("%s", firstService.getRouteNumber())) != null) {
                int routeColor = getRouteColor(firstService);
                int routeTextColor = getRouteSecondaryColor(firstService);

                // These casts need the backgrounds to be GradientDrawables.
                GradientDrawable gd = (GradientDrawable) row.findViewById(R.id.colour_bar).getBackground();
                gd.setColor(routeColor);
                g.firstIcon.setColorFilter(routeTextColor);
                g.secondIcon.setColorFilter(routeTextColor);
            }

            if (this.routeColors != null && this.routeColors.get(String.format("%s", lastService.getRouteNumber())) != null) {
                int routeColor = getRouteColor(lastService);
                int routeTextColor = getRouteSecondaryColor(lastService);

                GradientDrawable gd = (GradientDrawable) row.findViewById(R.id.destination_block).getBackground();
                gd.setColor(routeColor);
                g.firstIcon.setColorFilter(routeTextColor);
                g.secondIcon.setColorFilter(routeTextColor);
            }
        } else {
            // Single-route rows toggle on tap and take expand state from the stored keys, so it
            // holds when the view is recycled. Both colour areas use the first service's route.
            g.table.setOnClickListener(view -> this.onRowClick(g, group, position, view));

            if (isExpanded(group)) {
                setExpanded(g, true);
            } else {
                setExpanded(g, false);
            }

            Tram firstService = group.getNextServiceTram(0);

            if (this.routeColors != null && this.routeColors.get(String.format("%s", firstService.getRouteNumber())) != null) {
                int routeColor = getRouteColor(firstService);

                int routeTextColor = getRouteSecondaryColor(firstService);

                GradientDrawable gd = (GradientDrawable) row.findViewById(R.id.colour_bar).getBackground();
                gd.setColor(routeColor);

                gd = (GradientDrawable) row.findViewById(R.id.destination_block).getBackground();
                gd.setColor(routeColor);

                g.firstIcon.setColorFilter(routeTextColor);
                g.secondIcon.setColorFilter(routeTextColor);
            }
        }

        // Runs last, so short groups hide their empty rows after setExpanded or
        // setGroupVisibility has shown them.
        updateRowVisibility(g, group);

        return row;
    }

    /**
     *  Checks whether the group's destination or headboard route is in the list of expanded destinations
     *
     * @param group The destination group
     * @return Boolean true if it is in the list or false, otherwise
     */
    public boolean isExpanded(DestinationGroup group)
    {
        // Checks for the same destination as well as the same headboard route
        for (String destination : (ArrayList<String>) this.destinations) {
            // A stored key equal to either the destination or the headboard route matches, so
            // groups sharing a destination share expand state.
            if (destination.equals(group.getDestination()) || destination.equals(group.getHeadboardRoute())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This and the next two formatters are built on each call from a string-resource pattern in
     * the default locale.
     */
    public String formatAmPm(Date date)
    {
        SimpleDateFormat formatter =
                new SimpleDateFormat(this.activity.getResources().getString(R.string.am_pm_format));
        return formatter.format(date);
    }

    public String formatDate(Date date)
    {
        SimpleDateFormat formatter =
                new SimpleDateFormat(this.activity.getResources().getString(R.string.date_format));
        return formatter.format(date);
    }

    public String formatClock(Date date)
    {
        SimpleDateFormat formatter =
                new SimpleDateFormat(this.activity.getResources().getString(R.string.clock_format));
        return formatter.format(date);
    }

    /**
     * The pattern resource follows the device's 12- or 24-hour setting at the time of the call.
     */
    public String formatArrivalTime(Date arrivalTime)
    {
        String data;

        if (DateFormat.is24HourFormat(this.activity)) {
            String formatString = this.activity.getResources().getString(R.string.arrival_time_format_24);
            SimpleDateFormat formatter = new SimpleDateFormat(formatString);
            data = formatter.format(arrivalTime);
        } else {
            String formatString = this.activity.getResources().getString(R.string.arrival_time_format_12);
            SimpleDateFormat formatter = new SimpleDateFormat(formatString);
            data = formatter.format(arrivalTime);
        }
        return data;
    }

    /**
     * Returns 0 for any text that does not parse as an int, such as an empty view or the
     * arrival-now string; "7" gives 7.
     */
    protected int parseMinutes(TextView minutesBox)
    {
        int parsedValue = 0;
        try {
            parsedValue = Integer.parseInt(minutesBox.getText()
                    .toString());
        } catch (Exception ignored) {
        }

        return parsedValue;
    }

    /**
     * From a favourite, the intent starts from the PID activity and opens in the current tab.
     * Otherwise tab group 3 is prepared as the intent's context and the screen opens in tab 3.
     * Both get FLAG_ACTIVITY_CLEAR_TOP, with the tram and the favourite flag as extras.
     */
    public void openOnBoard(Tram tram)
    {
        Intent goToOnBoardScreen;
        if (this.activity.fromFavourite) {
            goToOnBoardScreen = new Intent(this.activity, OnBoardActivity.class);
        } else {
            ActivityGroup current = TramTrackerMainActivity.getInstance().prepareTabGroup(3);
            goToOnBoardScreen = new Intent(current, OnBoardActivity.class);
        }
        goToOnBoardScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goToOnBoardScreen.putExtra("tram_info", tram);
        goToOnBoardScreen.putExtra("from_fav", this.activity.fromFavourite);

        Log.e("goToOnBoardScreen", "service = " + tram);

        if (this.activity.fromFavourite) {
            TramTrackerMainActivity
                    .getInstance()
                    .showInTab(TramTrackerMainActivity.getInstance()
                            .getCurrentTab(),
                            this.activity.getResources().getString(R.string.onboard_title),
                            goToOnBoardScreen);
        } else {
            TramTrackerMainActivity
                    .getInstance()
                    .showInTab(
                            3,
                            this.activity.getResources().getString(
                                    R.string.onboard_title),
                            goToOnBoardScreen);
        }
    }

    /**
     * ArrayList.remove drops one occurrence per key; addDestination keeps keys unique, so this
     * clears the group's state whichever key was stored.
     */
    public void removeDestination(DestinationGroup group) {
        destinations.remove(group.getDestination());
        destinations.remove(group.getHeadboardRoute());
    }
}
