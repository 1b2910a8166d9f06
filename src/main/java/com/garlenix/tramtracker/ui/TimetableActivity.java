/*
 * Shows scheduled tram arrivals for one stop and route, starting from a date and time the user
 * picks or from now, with a footer row that loads the next page. loadTimetable records whether a
 * request appends or replaces, then starts a TimetableTask on the thread pool. onTimetableLoaded
 * takes that task's results, merges them into trams, moves the nextArrivalTime cursor and
 * dismisses the loading dialog. Each resume reads the stop and route from the intent and reloads
 * from selectedDate. After the first loaded batch, a one-time prompt may offer a tutorial tooltip
 * on the list.
 */
package com.garlenix.tramtracker.ui;

import tooltip.TooltipManager;
import tooltip.TooltipView;

import res.LayoutIds;
import res.StringIds;
import res.ThemeIds;
import res.ViewIds;

import app.tasks.TimetableTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.util.TutorialPreferences;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.TramArrivalAdapter2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TimetableActivity extends AppCompatActivity
    implements View.OnClickListener, TooltipManager.StepListener {
    private Stop stop;
    private Route route;
    /**
     * Arrivals currently shown, in list order; the last one sets where the next page starts.
     */
    private ArrayList trams;
    private TramArrivalAdapter2 timesAdapter;
    private ListView timesList;
    private TimetableTask loadTask;
    private Calendar selectedDate;
    /**
     * Stays false until the user picks a date or time; while it is false, each resume resets
     * selectedDate to now.
     */
    private boolean dateChosen;
    /**
     * Start time for the footer's load-more request, moved past the last shown tram by
     * moveCursorToLastTram.
     */
    private Calendar nextArrivalTime;
    private View footerView;
    private ProgressDialog loadingDialog;
    /**
     * 0 replaces the list and 1 appends to it; loadTimetable sets it and onTimetableLoaded reads
     * it back.
     */
    private int requestMode;

    /**
     * Passed to showDialog and matched in onCreateDialog.
     */
    public static final int DATE_DIALOG_ID = 0;
    public static final int TIME_DIALOG_ID = 1;

    TooltipManager tutorialManager;
    TooltipView tooltip;
    ArrayList tooltips;
    TutorialPreferences tutorialProgress;

    public int tutorialStep = 0;
    /**
     * Set when the tutorial tooltip is shown from offerTutorial and cleared in onStepComplete.
     */
    public boolean tutorialActive = false;
    /**
     * Lets offerTutorial run at most once per activity instance, after the first loaded batch.
     */
    boolean showTutorialPrompt = true;

    Activity hostActivity;
    Context context;

    private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Picking a time starts a fresh load from it.
            dateChosen = true;
            selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedDate.set(Calendar.MINUTE, minute);
            showSelectedTime();
        }
    };

    private Context dialogContext() {
        if (getParent() != null) {
            return getParent();
        }
        return this;
    }

    /**
     * The footer acts as a whole-row button: a tap announces the load and requests the page
     * starting at nextArrivalTime in append mode.
     */
    private void createFooterView() {
        LayoutInflater footerInflater = getLayoutInflater();
        footerView = footerInflater.inflate(LayoutIds.timetable_footer, null, true);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.load_more_announcement));
                loadTimetable(nextArrivalTime, true);
            }
        });
    }

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // MONTH is zero-based.
            dateChosen = true;
            selectedDate.set(Calendar.YEAR, year);
            selectedDate.set(Calendar.MONTH, monthOfYear);
            selectedDate.set(Calendar.DATE, dayOfMonth);
            showSelectedDate();
        }
    };

    /**
     * Builds the route prefix, route number, separator and destination, using the up destination
     * when isUpDestination is true and the down one otherwise.
     */
    private String routeHeading() {
        String descriptor = getResources().getString(StringIds.route_prefix);
        descriptor = descriptor.concat(route.getRouteNumber());
        descriptor = descriptor.concat(getResources().getString(StringIds.route_destination_separator));
        if (route.isUpDestination()) {
            descriptor = descriptor.concat(route.getUpDestination());
        } else {
            descriptor = descriptor.concat(route.getDownDestination());
        }
        return descriptor;
    }

    private String stopHeading() {
        String descriptor = "";
        descriptor = descriptor.concat(String.valueOf(stop.getStopNumber()));
        descriptor = descriptor.concat(getResources().getString(StringIds.stop_name_separator));
        descriptor = descriptor.concat(stop.getStopName());
        return descriptor;
    }

    /**
     * Needs the stop and route from the intent, so onResume binds it after reading them.
     */
    public void bindHeader() {
        TextView stopNameLabel = (TextView) findViewById(ViewIds.stop_title);
        TextView trackerIdLabel = (TextView) findViewById(ViewIds.tracker_id);
        TextView routeNumberLabel = (TextView) findViewById(ViewIds.route_title);
        stopNameLabel.setText(stopHeading());
        trackerIdLabel.setText(String.valueOf(stop.getTrackerID()));
        routeNumberLabel.setText(routeHeading());
    }

    /**
     * The next page starts one minute after the last arrival shown.
     * A last tram at 10:42 gives 10:43. An empty list leaves the cursor unchanged.
     */
    private void moveCursorToLastTram() {
        if (trams.size() > 0) {
            Tram lastTram = (Tram) trams.get(trams.size() - 1);
            nextArrivalTime.setTime(lastTram.getArrivalTime());
            nextArrivalTime.add(Calendar.MINUTE, 1);
        }
    }

    /**
     * Labels the date button using the date format resource; choosing a date also reloads and
     * replaces the list.
     */
    private void showSelectedDate() {
        TextView dateButton = (TextView) findViewById(ViewIds.date_button);
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(StringIds.date_format));
        dateButton.setText(sdf.format(new java.util.Date(selectedDate.getTimeInMillis())));
        loadTimetable(selectedDate, false);
    }

    /**
     * The label format follows the device's 12- or 24-hour setting; choosing a time also reloads
     * and replaces the list.
     */
    private void showSelectedTime() {
        TextView timeButton = (TextView) findViewById(ViewIds.time_button);
        SimpleDateFormat sdf;
        if (DateFormat.is24HourFormat(context)) {
            sdf = new SimpleDateFormat(getResources().getString(StringIds.time_format_24));
        } else {
            sdf = new SimpleDateFormat(getResources().getString(StringIds.time_format_12));
        }
        timeButton.setText(sdf.format(new java.util.Date(selectedDate.getTimeInMillis())));
        loadTimetable(selectedDate, false);
    }

    /**
     * Builds one tooltip anchored to the top of the list with the long-press hint and stores it as
     * the first entry of tooltips; it stays hidden until offerTutorial calls show.
     */
    public void showTutorialTooltip() {
        tooltips = new ArrayList();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        android.view.Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        tooltip = new TooltipView();
        tooltip.attach(tutorialManager, timesList, this, TooltipManager.Anchor.TOP,
                "LONG-PRESS here to receive an alarm when your tram is due to arrive at this stop.<br/><br/>Or TAP HERE to dismiss this tooltip.");
        tooltips.add(tooltip);
    }

    /**
     * Dismisses the first stored tooltip; when none has been built, the exception is swallowed and
     * nothing happens.
     */
    public void hideTutorialTooltip() {
        try {
            TooltipView currentTooltip = (TooltipView) tooltips.get(0);
            currentTooltip.dismiss(tutorialManager);
        } catch (Exception exception) {
        }
    }

    /**
     * append true appends to the current list (mode 1) and false replaces it (mode 0).
     * onTimetableLoaded reads the mode back and also dismisses the dialog.
     */
    public void loadTimetable(Calendar dateTime, boolean append) {
        // Reuses a dialog that is already showing, so consecutive loads don't stack dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(dialogContext(), "", getResources().getString(StringIds.loading), true, true);
        }
        if (append) {
            requestMode = 1;
        } else {
            requestMode = 0;
        }
        // The task gets the tracker ID as text, the route number, the start time and the direction
        // flag. Each call replaces loadTask, so onTimetableLoaded reads whichever task was started
        // last.
        loadTask = new TimetableTask(this, String.valueOf(stop.getTrackerID()), route.getRouteNumber(), dateTime, route.isUpDestination());
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * A non-cancelable prompt built on the main activity. "View Now" builds and shows the tooltip;
     * "Remind Me Later" only dismisses, so a later instance of this screen can offer it again.
     */
    public void offerTutorial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TramTrackerMainActivity.instance);
        builder.setTitle("Interactive Tutorial");
        builder.setMessage("To improve your tramTRACKER\nexperience, there are quick tutorials to guide you through the new features.\n\nTo turn off this reminder go to More > my tramTRACKER > Interactive Tutorials.");
        builder.setPositiveButton("View Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                showTutorialTooltip();
                tutorialStep = 0;
                if (tooltips != null) {
                    tutorialActive = true;
                    TooltipView tooltip = (TooltipView) tooltips.get(0);
                    tooltip.show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Marks the tutorial as done in preferences, which stops onTimetableLoaded from offering it
     * again, and thanks the user with a long toast.
     */
    @Override
    public void onStepComplete(int step, boolean isLast, boolean isOptional) {
        tutorialActive = false;
        tutorialProgress.setScheduleDepartureEnabled(true);
        Toast.makeText(hostActivity, "Thank you for completing this tutorial. Get more tutorials in the tram arrival screen, my tramTRACKER and myTRAM.",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Replace mode swaps in the batch, puts the footer back if it was removed and scrolls to the
     * top. Append mode adds the whole batch while fewer than 7 trams are shown; otherwise it tops
     * the list up to 10 and removes the footer, which ends paging. With 8 shown and 5 fetched, 2
     * are added and the view scrolls to row 8, the first new one. A null batch changes nothing,
     * but the dialog is still dismissed.
     */
    public void onTimetableLoaded() {
        ArrayList nextBatch = loadTask.getResults();
        if (nextBatch != null) {
            int offset = trams.size();
            if (requestMode == 0) {
                trams = nextBatch;
                if (timesList.getFooterViewsCount() == 0) {
                    timesList.addFooterView(footerView);
                }
                offset = 0;
            } else if (offset < 7) {
                trams.addAll(nextBatch);
            } else {
                int nextIndex = 0;
                while (trams.size() < 10 && nextIndex < nextBatch.size()) {
                    trams.add((Tram) nextBatch.get(nextIndex));
                    nextIndex++;
                }
                timesList.removeFooterView(footerView);
            }
            timesAdapter.setTrams(trams);
            // Runs after the list update, so the next page starts one minute after the new last
            // tram.
            moveCursorToLastTram();
            try {
                timesList.setSelection(offset);
            } catch (Exception exception) {
            }
            // Offered only while the tutorial is not yet completed, and at most once per instance.
            if (!tutorialProgress.isScheduleDepartureEnabled() && showTutorialPrompt) {
                offerTutorial();
                showTutorialPrompt = false;
            }
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        TramTrackerMainActivity.getInstance().popScreen();
    }

    /**
     * Both picker buttons route here, and the dialogs themselves come from onCreateDialog.
     */
    @Override
    public void onClick(View view) {
        Button dateSelectionButton = (Button) findViewById(ViewIds.date_button);
        Button timeSelectionButton = (Button) findViewById(ViewIds.time_button);
        if (view == dateSelectionButton) {
            showDialog(DATE_DIALOG_ID);
        } else if (view == timeSelectionButton) {
            showDialog(TIME_DIALOG_ID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_timetable);
        // Both calendars start at the current time; selectedDate is replaced again on resume
        // unless the user has picked a value.
        selectedDate = Calendar.getInstance();
        nextArrivalTime = Calendar.getInstance();
        hostActivity = this;
        context = this;
        timesList = (ListView) findViewById(ViewIds.content_list);
        Button dateSelectionButton = (Button) findViewById(ViewIds.date_button);
        Button timeSelectionButton = (Button) findViewById(ViewIds.time_button);
        dateSelectionButton.setOnClickListener(this);
        timeSelectionButton.setOnClickListener(this);
        trams = new ArrayList();
        createFooterView();
        // onResume adds the footer again if onTimetableLoaded has removed it.
        timesList.addFooterView(footerView);
        loadingDialog = new ProgressDialog(this);
        BannerHelper.showBanner((AppCompatActivity) hostActivity, ViewIds.timetable_banner_container, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
        tutorialProgress = new TutorialPreferences(this);
        tutorialManager = new TooltipManager(TramTrackerMainActivity.instance);
        showTutorialPrompt = true;
    }

    /**
     * Each picker opens at selectedDate's values as they stand when the dialog is created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                int hour = selectedDate.get(Calendar.HOUR_OF_DAY);
                int minute = selectedDate.get(Calendar.MINUTE);
                int theme = 0;
                // On SDK 34 and 35 the time picker uses a dedicated theme, while 0 elsewhere
                // selects the default theme; the last argument opens it in 12-hour mode.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE || Build.VERSION.SDK_INT == Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    theme = ThemeIds.timePickerTheme;
                }
                return new TimePickerDialog(dialogContext(), theme, timeListener, hour, minute, false);
            case DATE_DIALOG_ID:
                pickedYear = selectedDate.get(Calendar.YEAR);
                pickedMonth = selectedDate.get(Calendar.MONTH);
                pickedDay = selectedDate.get(Calendar.DATE);
                // This subclass limits choices to dates from when the dialog was created through
                // seven days from now, snapping back to the last accepted date when a pick falls
                // outside that range.
                return new DatePickerDialog(dialogContext(), dateListener, pickedYear, pickedMonth, pickedDay) {
                    Calendar minDate = Calendar.getInstance();
                    Calendar currentDate = Calendar.getInstance();
                    java.text.DateFormat dateFormat;

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL);
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        newDate.set(Calendar.MONTH, monthOfYear);
                        newDate.set(Calendar.YEAR, year);
                        Calendar maxCalendar = Calendar.getInstance();
                        maxCalendar.add(Calendar.DATE, 7);
                        // When the day wheel wraps without the month changing, the month is
                        // stepped. With 31 January accepted, turning the day to 1 gives 1
                        // February; from 1 February, turning back wraps the day to 28, which
                        // becomes 28 January.
                        if (dayOfMonth == 1) {
                            if (currentDate.get(Calendar.DATE) == currentDate.getActualMaximum(Calendar.DATE)) {
                                newDate.add(Calendar.MONTH, 1);
                            }
                        } else if (dayOfMonth == newDate.getActualMaximum(Calendar.DATE)) {
                            if (currentDate.get(Calendar.DATE) == 1) {
                                newDate.add(Calendar.MONTH, -1);
                            }
                        }
                        // A date earlier than the dialog's creation time, or later than seven days
                        // from now, is replaced by the last accepted date.
                        if (newDate.before(minDate) || newDate.after(maxCalendar)) {
                            newDate.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
                            newDate.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
                            newDate.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH));
                        }
                        // Re-initialises the picker with the adjusted date and this dialog as
                        // listener, so later changes come back here; currentDate then records it
                        // as the last accepted date.
                        view.init(newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH), this);
                        setTitle(dateFormat.format(newDate.getTime()));
                        currentDate.set(Calendar.YEAR, newDate.get(Calendar.YEAR));
                        currentDate.set(Calendar.MONTH, newDate.get(Calendar.MONTH));
                        currentDate.set(Calendar.DAY_OF_MONTH, newDate.get(Calendar.DAY_OF_MONTH));
                    }
                };
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * tooltip is still null if the tutorial never started; the exception is swallowed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            tooltip.dismiss(tutorialManager);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume replaces the list, starting from the chosen date and time, or from now
        // while none has been chosen.
        if (!dateChosen) {
            selectedDate = Calendar.getInstance();
        }
        Bundle b = getIntent().getExtras();
        if (b != null) {
            stop = (Stop) b.getParcelable("stop_info");
            route = (Route) b.getParcelable("route_info");
        }
        // A new adapter is built on each resume around the current trams list, using the stop and
        // route just read.
        timesAdapter = new TramArrivalAdapter2(this, stop, route, trams, hostActivity);
        timesList.setAdapter(timesAdapter);
        bindHeader();
        if (timesList.getFooterViewsCount() == 0) {
            timesList.addFooterView(footerView);
        }
        loadTimetable(selectedDate, false);
    }

    /**
     * Initial values for the date picker, filled in onCreateDialog.
     */
    int pickedYear;
    int pickedMonth;
    int pickedDay;
}
