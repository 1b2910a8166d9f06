/*
 * Shows live tram arrivals for one stop or its reverse-direction stop. Sections for service
 * changes, disruptions and special events sit in a list header above the arrivals, and the stop
 * numbers sit in a footer. onResume reads the stop from the launching intent, or without extras
 * starts a location lookup after a permission check. It then sets the route filter from the saved
 * favourite or to the all-routes entry and posts refreshRunnable, which reloads every 30 seconds
 * until the activity pauses. Each reload starts either ServiceInfoLoader for all routes or
 * ServiceRouteUpdater for one selected route and records which in usingRouteDetailsTask, so
 * onServiceInfoLoaded can read the result from the matching task before refreshServiceLists
 * rebuilds the adapters. The showReverseStop flag picks between stop and reverseStop for most
 * loads, favourite checks and header text.
 */
package com.garlenix.tramtracker.ui;

import tooltip.TooltipManager;
import tooltip.TooltipView;

import app.favourites.FavouriteStore;
import app.tasks.FavouriteStopLocator;
import app.tasks.ServiceInfoLoader;
import app.tasks.ServiceRouteUpdater;

import permissions.PermissionChecker;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.garlenix.tramtracker.di.KoinObjectHolder;
import com.garlenix.tramtracker.objects.DestinationGroup;
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.ServiceChange;
import com.garlenix.tramtracker.objects.ServiceDisruption;
import com.garlenix.tramtracker.objects.ServiceInfo;
import com.garlenix.tramtracker.objects.SpecialEvent;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.DebugLog;
import com.garlenix.tramtracker.ui.util.EarliestTimeComparator;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.MultiPageDialog;
import com.garlenix.tramtracker.ui.util.PidMenuAdapter;
import com.garlenix.tramtracker.ui.util.RouteFilterDialog;
import com.garlenix.tramtracker.ui.util.ServiceChangeAdapter2;
import com.garlenix.tramtracker.ui.util.ServiceDisruptionAdapter2;
import com.garlenix.tramtracker.ui.util.SpecialEventAdapter;
import com.garlenix.tramtracker.ui.util.TramArrivalAdapter;
import com.garlenix.tramtracker.ui.util.TutorialPreferences;
import com.garlenix.tramtracker.ui.util.WrappingSlidingDrawer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class PIDActivity extends AppCompatActivity implements View.OnClickListener, TooltipManager.StepListener  {
    private RelativeLayout routesContainer;
    private ListView routesList;
    private TramArrivalAdapter routesAdapter;
    private ServiceDisruptionAdapter2 disruptionsAdapter;
    private SpecialEventAdapter specialEventsAdapter;
    private ServiceChangeAdapter2 serviceChangesAdapter;
    private ProgressDialog loadingDialog;
    ServiceInfoLoader arrivalsTask;
    ServiceRouteUpdater routeDetailsTask;
    /**
     * Tells onServiceInfoLoaded which task to read results from; each caller sets it just before
     * starting the matching task so the flag and the task agree.
     */
    private boolean usingRouteDetailsTask;
    /**
     * Each of these three flags records whether the last refresh found entries for its section; a
     * change from false to true sets needsRefresh so the expanded section is chosen again.
     */
    private boolean hasServiceDisruptions;
    private boolean hasServiceChanges;
    private boolean hasSpecialEvents;
    /**
     * Set in onPause and cleared in onResume; while true, refreshRunnable stops reposting itself
     * and setStop returns after updating the adapter.
     */
    private boolean isPaused;
    /**
     * Selected filter entries as strings, compared case-insensitively against string resources; it
     * may hold route numbers, the all-routes entry or the tram filter entry. It stays null until
     * onResume or setStop first fills it.
     */
    private ArrayList filterRoutes;
    /**
     * Route objects serving the shown stop, from FavouriteStore; getSelectedRoute searches it in
     * order and the filter dialog offers it as choices.
     */
    private ArrayList stopRoutes;
    private FavouriteStore favouriteStore;
    private View footerView;
    private Favourite favourite;
    private ServiceInfo serviceInfo;
    private WrappingSlidingDrawer drawer;
    private ListView disruptionsList;
    private ListView specialEventsList;
    /**
     * Expand state of the disruptions and special events sections, kept in step by the
     * set...Expanded and toggle... methods.
     */
    private boolean isDisruptionsExpanded;
    private boolean isSpecialEventsExpanded;
    private ListView serviceChangesList;
    TooltipManager tooltipManager;
    TooltipView currentTooltip;
    /**
     * Tutorial tooltips in step order; tutorialStep indexes into this list.
     */
    ArrayList<TooltipView> tooltips;
    TutorialPreferences tutorialHelper;
    AlertDialog tutorialDialog;
    View stopHeader;
    private View tutorialDismissView;
    RelativeLayout headerLayout;
    ImageView sortByRouteIcon;
    ImageView sortByTimeIcon;
    public boolean fromFavourite;
    private Handler handler;
    /**
     * Set when a section gains entries after having none; refreshServiceLists then calls
     * updateSectionVisibility, which clears it again.
     */
    private boolean needsRefresh;
    /**
     * Set by the reverse-stop button so the next refreshServiceLists reattaches the adapter; each
     * run of refreshRunnable clears it.
     */
    private boolean forceRefresh;
    private ImageView reverseButton;
    private Stop stop;
    private Stop reverseStop;
    /**
     * When true, loads, favourite checks and the stop header use reverseStop instead of stop; it
     * survives pause and resume.
     */
    private boolean showReverseStop;
    /**
     * Expand state of the service changes section, read by toggleServiceChangesSection to decide
     * which way to switch.
     */
    private boolean serviceChangesExpanded;
    /**
     * Index of the tooltip now shown; sort clicks advance it only when it is 0 or 1.
     */
    public int tutorialStep;
    public boolean tutorialRunning;
    /**
     * Fixed at 1 in the constructor; onRequestPermissionsResult compares against it to recognise
     * the location request made in onResume.
     */
    private final int permissionRequestCode;
    /**
     * Allows the tutorial prompt once per creation; onCreate sets it true and refreshServiceLists
     * clears it after showing the prompt.
     */
    boolean showTutorialOnLoad;
    /**
     * Chosen by the sort icons; when true, refreshServiceLists orders destination groups by
     * earliest arrival instead of keeping route order.
     */
    public boolean sortByTime;
    KoinObjectHolder koinHolder;

    public PIDActivity() {
        this.permissionRequestCode = 1;
        this.tutorialStep = 0;
        this.tutorialRunning = false;
        this.showTutorialOnLoad = true;
        this.sortByTime = false;
        this.koinHolder = new KoinObjectHolder();
        // The refresh loop: each run picks a full load or a single-route load from the current
        // filter, then reposts itself.
        this.refreshRunnable = new Runnable() {
            public void run() {
                // A paused run returns without reposting, which ends the loop; onResume posts the
                // runnable again.
                if (!PIDActivity.this.isPaused) {
                    // With no stop or filter yet, nothing loads, but the loop still reschedules so
                    // a later run can load.
                    if (PIDActivity.this.stop != null && PIDActivity.this.filterRoutes != null) {
                        // A timed reload should not reattach the adapter; only the reverse-stop
                        // toggle sets this flag.
                        PIDActivity.this.forceRefresh = false;
                        if (PIDActivity.this.isAllRoutesSelected()) {
                            PIDActivity.this.usingRouteDetailsTask = false;
                            PIDActivity.this.startArrivalsTask();
                        } else {
                            PIDActivity.this.usingRouteDetailsTask = true;
                            PIDActivity.this.loadRouteDetails(PIDActivity.this.getSelectedRoute());
                        }
                    }
                    // 30000 ms gives one load every 30 seconds. Every place that posts this
                    // runnable first calls removeCallbacks, so at most one run stays queued.
                    PIDActivity.this.handler.postDelayed(this, 30000);
                }
            }
        };
    }

    /**
     * Assigned once in the constructor; handler.removeCallbacks matches by this same object, so
     * replacing it would leave old runs queued.
     */
    private Runnable refreshRunnable;

    /**
     * Starts the asynchronous ServiceInfoLoader for the current or the reverse stop.
     * The result is picked up in onServiceInfoLoaded().
     */
    private void startArrivalsTask() {
        // The tram-filter flag is read when the task is built, so a later filter change only
        // affects the next load.
        arrivalsTask = new ServiceInfoLoader(this, isTramFilterActive());

        if (showReverseStop) {
            arrivalsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reverseStop);
        } else {
            arrivalsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stop);
        }
    }

    /**
     * Checks if the tram filter entry is contained in {@link #filterRoutes}.
     *
     * @return true if the filter contains the tram filter entry, false if it doesn't
     */
    private boolean isTramFilterActive() {
        // A null or empty filter returns false; the resource string is compared ignoring case
        // against each entry.
        if (filterRoutes != null && !filterRoutes.isEmpty()) {
            Iterator it = filterRoutes.iterator();

            while (it.hasNext()) {
                if (((String) it.next()).equalsIgnoreCase(getResources().getString(StringIds.tram_filter))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if the filter holds the all-routes entry or this exact route number, ignoring case. For
     * example, a filter ["86", "96"] matches "96" but not "11", while a filter holding the
     * all-routes entry matches any route. filterRoutes must be non-null here.
     */
    private boolean isRouteSelected(String routeNumber){
        if(!filterRoutes.isEmpty()){
            Iterator it = filterRoutes.iterator();
            while (it.hasNext()) {
                String filterRoute = (String) it.next();

                if (filterRoute.equalsIgnoreCase(getResources().getString(StringIds.all_routes)) || filterRoute.equalsIgnoreCase(routeNumber)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Used as the negative-button handler of the tutorial prompt; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }

    /**
     * The flag and favourite were captured when updateFavouriteIcon attached the listener, so they
     * reflect the state at that moment until the icon is updated again.
     */
    private void onFavouriteClicked(boolean isFavourite, Favourite favourite, View view) {
        if (!isFavourite) {
            openAddFavourite();
        } else {
            showFavouriteDialog(favourite);
        }
    }

    /**
     * Saves only for the positive button, and refreshes the icon only when the store reports that
     * the save succeeded.
     */
    private void onFavouriteDialogResult(Favourite favourite, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && favouriteStore.save(null, favourite)) {
            updateFavouriteIcon();
        }
    }

    /**
     * Prepares tab 1 and opens the add screen there with the stop on screen and the from_fav flag,
     * so that screen knows how this board was reached.
     */
    private void openAddFavourite() {
        Intent intent;

        ActivityGroup containingGroup = TramTrackerMainActivity.getInstance().prepareTabGroup(1);
        intent = new Intent(containingGroup, AddFavouriteActivity.class);
        // The add screen gets whichever stop is currently shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (showReverseStop) {
            intent.putExtra("stop_info", this.reverseStop);
        } else {
            intent.putExtra("stop_info", stop);
        }
        intent.putExtra("from_fav", this.fromFavourite);
        TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.title_add_favourite), intent);
    }

    /**
     * Replaces the filter contents in place with the single all-routes entry; filterRoutes must
     * already exist, and both callers create it when null.
     */
    private void resetRoutesToAll(ArrayList routes) {
        filterRoutes.clear();
        filterRoutes.add(getResources().getString(StringIds.all_routes));
    }




    /**
     * Chooses the footer route label from three facts: all routes or one route, whether the tram
     * filter entry is set, and whether stopRoutes is empty. For a single route the route number is
     * appended, for example the header_route text followed by "96". If stopRoutes is null, size()
     * throws and the catch falls back to the non-empty wording.
     */
    private void updateHeaderText() {
        TextView routesText = (TextView) footerView.findViewById(ViewIds.footer_routes_text);
        String selectedRouteText;

        if (isAllRoutesSelected()) {
            if (isTramFilterActive() == true) {
                try {
                    if (stopRoutes.size() == 0) {
                        selectedRouteText = getString(StringIds.header_all_routes_filtered_empty);
                        routesText.setText(selectedRouteText);
                    } else {
                        selectedRouteText = getString(StringIds.header_all_routes_filtered);
                        routesText.setText(selectedRouteText);
                    }
                } catch (java.lang.NullPointerException e) {
                    selectedRouteText = getString(StringIds.header_all_routes_filtered);
                    routesText.setText(selectedRouteText);
                }
            } else {
                selectedRouteText = getString(StringIds.header_all_routes);
                routesText.setText(selectedRouteText);
            }
        } else {
            // Gives a new blank Route when no stop route matches the filter.
            Route selectedRoute = getSelectedRoute();
            // The plain route label is set first and then replaced by whichever branch below
            // applies.
            selectedRouteText = getString(StringIds.header_route) + selectedRoute.getRouteNumber();
            routesText.setText(selectedRouteText);

            if (isTramFilterActive() == true) {
                try {
                    if (stopRoutes.size() == 0) {
                        selectedRouteText = getString(StringIds.header_route_filtered_empty) + selectedRoute.getRouteNumber();
                        routesText.setText(selectedRouteText);
                    } else {
                        selectedRouteText = getString(StringIds.header_route_filtered) + selectedRoute.getRouteNumber();
                        routesText.setText(selectedRouteText);
                    }
                } catch (java.lang.NullPointerException e) {
                    selectedRouteText = getString(StringIds.header_route_filtered) + selectedRoute.getRouteNumber();
                    routesText.setText(selectedRouteText);
                }
            } else {
                try {
                    if (stopRoutes.size() == 0) {
                        selectedRouteText = getString(StringIds.header_route_empty) + selectedRoute.getRouteNumber();
                        routesText.setText(selectedRouteText);
                    } else {
                        selectedRouteText = getString(StringIds.header_route) + selectedRoute.getRouteNumber();
                        routesText.setText(selectedRouteText);
                    }
                } catch (java.lang.NullPointerException e) {
                    selectedRouteText = getString(StringIds.header_route) + selectedRoute.getRouteNumber();
                    routesText.setText(selectedRouteText);
                }
            }
        }
    }

    /**
     * The header shows the part of the stop name before the separator, and the details show the
     * rest together with the city direction. The footer shows the tracker ID and stop number as
     * text.
     */
    private void showStopDetails(Stop currentStop) {
        TextView stopName = (TextView) stopHeader.findViewById(ViewIds.stop_name);
        TextView stopDetails = (TextView) stopHeader.findViewById(ViewIds.stop_details);
        TextView trackerId = (TextView) footerView.findViewById(ViewIds.tracker_id);
        TextView stopNumber = (TextView) footerView.findViewById(ViewIds.stop_number);
        ImageView isFreeZone = (ImageView) stopHeader.findViewById(ViewIds.free_zone_icon);

        stopName.setText(getStopName(currentStop));
        stopDetails.setText(getStopDirectionText(currentStop));
        trackerId.setText(String.valueOf(currentStop.getTrackerID()));
        stopNumber.setText(String.valueOf(currentStop.getStopNumber()));
        updateFreeZoneIcon(isFreeZone, currentStop);
    }

    /**
     * Dismisses the current tooltip, ignoring any failure, and then advances the index. The
     * tutorial stops running when the index passes the last tooltip or when showing the next one
     * throws.
     */
    private void playNextTutorialStep() {
        try {
            tooltips.get(tutorialStep).dismiss(tooltipManager);
        } catch (Exception e) {}
        tutorialStep += 1;
        if ( tutorialStep < tooltips.size()){
            try{
                tooltips.get(tutorialStep).show();
            } catch (Exception e){
                tutorialRunning = false;
            }
        } else{
            tutorialRunning = false;
        }
    }

    /**
     * Shows the free-zone icon only for stops the Stop object reports as in the free zone; GONE
     * also frees the icon's layout space.
     */
    private void updateFreeZoneIcon(ImageView freeImageView, Stop s) {
        if (s.IsInFreeZone()) {
            freeImageView.setVisibility(View.VISIBLE);
        } else {
            freeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * cancel(true) asks each started task to stop and may interrupt its worker thread; a task that
     * has not been created yet is skipped.
     */
    private void cancelTasks() {
        if (arrivalsTask != null) {
            arrivalsTask.cancel(true);
        }
        if (routeDetailsTask != null) {
            routeDetailsTask.cancel(true);
        }
    }

    /**
     * Expanded shows the info block, the details and the open arrow and hides the collapsed text
     * and its arrow; collapsed does the reverse, so exactly one arrow is visible. The flag is
     * updated so toggleServiceChangesSection flips from the right state.
     */
    private void setServiceChangesExpanded(boolean isExpanded) {
        LinearLayout serviceChangesInfo = (LinearLayout) stopHeader.findViewById(ViewIds.service_changes_info);
        TextView serviceChangesDetailsCollapsed = (TextView) stopHeader.findViewById(ViewIds.service_changes_collapsed);
        ImageView expandedArrowCollapsed = (ImageView) stopHeader.findViewById(ViewIds.service_changes_arrow_collapsed);
        TextView serviceChangesDetails = (TextView) stopHeader.findViewById(ViewIds.service_changes_details);
        ImageView expandedArrow = (ImageView) stopHeader.findViewById(ViewIds.service_changes_arrow);

        if (!isExpanded) {
            serviceChangesExpanded = false;

            serviceChangesInfo.setVisibility(View.GONE);
            serviceChangesDetails.setVisibility(View.GONE);
            expandedArrow.setVisibility(View.GONE);

            serviceChangesDetailsCollapsed.setVisibility(View.VISIBLE);
            expandedArrowCollapsed.setVisibility(View.VISIBLE);
        } else {
            serviceChangesExpanded = true;

            serviceChangesInfo.setVisibility(View.VISIBLE);
            serviceChangesDetails.setVisibility(View.VISIBLE);
            expandedArrow.setVisibility(View.VISIBLE);

            serviceChangesDetailsCollapsed.setVisibility(View.GONE);
            expandedArrowCollapsed.setVisibility(View.GONE);
        }
    }

    /**
     * Same visibility rule as setServiceChangesExpanded, applied to the disruptions views and
     * isDisruptionsExpanded.
     */
    private void setDisruptionsExpanded( boolean isExpanded) {
        LinearLayout disruptionsInfo = (LinearLayout) stopHeader.findViewById(ViewIds.disruptions_info);
        TextView disruptionsDetailsCollapsed = (TextView) stopHeader.findViewById(ViewIds.disruptions_collapsed);
        ImageView expandedArrowCollapsed = (ImageView) stopHeader.findViewById(ViewIds.disruptions_arrow_collapsed);
        TextView disruptionsDetails = (TextView) stopHeader.findViewById(ViewIds.disruptions_details);
        ImageView expandedArrow = (ImageView) stopHeader.findViewById(ViewIds.disruptions_arrow);

        if (!isExpanded) {
            isDisruptionsExpanded = false;

            disruptionsInfo.setVisibility(View.GONE);
            disruptionsDetails.setVisibility(View.GONE);
            expandedArrow.setVisibility(View.GONE);

            disruptionsDetailsCollapsed.setVisibility(View.VISIBLE);
            expandedArrowCollapsed.setVisibility(View.VISIBLE);
        } else {
            isDisruptionsExpanded = true;

            disruptionsInfo.setVisibility(View.VISIBLE);
            disruptionsDetails.setVisibility(View.VISIBLE);
            expandedArrow.setVisibility(View.VISIBLE);

            disruptionsDetailsCollapsed.setVisibility(View.GONE);
            expandedArrowCollapsed.setVisibility(View.GONE);
        }
    }

    /**
     * Same visibility rule as setServiceChangesExpanded, applied to the special events views and
     * isSpecialEventsExpanded.
     */
    private void setSpecialEventsExpanded( boolean isExpanded) {
        LinearLayout specialEventsInfo = (LinearLayout) stopHeader.findViewById(ViewIds.special_events_info);
        TextView eventsDetailsCollapsed = (TextView) stopHeader.findViewById(ViewIds.special_events_collapsed);
        ImageView expandedArrowCollapsed = (ImageView) stopHeader.findViewById(ViewIds.special_events_arrow_collapsed);
        TextView eventsDetails = (TextView) stopHeader.findViewById(ViewIds.special_events_details);
        ImageView expandedArrow = (ImageView) stopHeader.findViewById(ViewIds.special_events_arrow);

        if (!isExpanded) {
            isSpecialEventsExpanded = false;

            specialEventsInfo.setVisibility(View.GONE);
            eventsDetails.setVisibility(View.GONE);
            expandedArrow.setVisibility(View.GONE);

            eventsDetailsCollapsed.setVisibility(View.VISIBLE);
            expandedArrowCollapsed.setVisibility(View.VISIBLE);
        } else {
            isSpecialEventsExpanded = true;

            specialEventsInfo.setVisibility(View.VISIBLE);
            eventsDetails.setVisibility(View.VISIBLE);
            expandedArrow.setVisibility(View.VISIBLE);

            eventsDetailsCollapsed.setVisibility(View.GONE);
            expandedArrowCollapsed.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the ServiceInfo from whichever task the last load started, rebuilds every list from it
     * and closes the loading dialog if it is up. refreshServices reaches this method with a null
     * intent.
     */
    private void onServiceInfoLoaded(Intent data) {
        if(usingRouteDetailsTask) {
            serviceInfo = routeDetailsTask.getServiceInfo();
        } else {
            serviceInfo = arrivalsTask.getServiceInfo();
        }

        refreshServiceLists();
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Updates the favourite icon of the shown stop. If the stop is not a favourite,
     * a click opens the add favourite screen, otherwise it shows the favourite dialog.
     */
    private void updateFavouriteIcon() {
        // Reads the favourite state of the stop on screen and rebinds the click action and the
        // accessibility text to match it. It is called again after a save and after the reverse
        // toggle.
        boolean isFavourite;
        Favourite favourite;

        ImageView favImageView = (ImageView) stopHeader.findViewById(ViewIds.favourite_icon);

        if (showReverseStop) {
            isFavourite = favouriteStore.isFavourite(reverseStop.getTrackerID());
            favourite = favouriteStore.getFavourite(reverseStop.getTrackerID());
        } else {
            isFavourite = favouriteStore.isFavourite(stop.getTrackerID());
            favourite = favouriteStore.getFavourite(stop.getTrackerID());
        }

        // The lambda captures the two local values as they are now; a later favourite change only
        // takes effect after this method runs again.
        favImageView.setOnClickListener((View view) -> onFavouriteClicked(isFavourite, favourite, view));

        // The selected state and the content description change together, so the visible icon and
        // the spoken label agree.
        if (isFavourite) {
            favImageView.setSelected(true);
            favImageView.setContentDescription(getString(StringIds.favourite_selected_description));
        } else {
            favImageView.setSelected(false);
            favImageView.setContentDescription(getString(StringIds.favourite_unselected_description));
        }
    }

    /**
     * Rebuilds the arrivals and the three section lists from serviceInfo. When serviceInfo or its
     * route list is null and rows are already on screen, the old rows stay; otherwise the
     * container is hidden.
     */
    private void refreshServiceLists() {
        ArrayList<DestinationGroup> groups;
        ArrayList<ServiceChange> serviceChangeList;
        ArrayList<ServiceDisruption> disruptionList;
        ArrayList<SpecialEvent> specialEventList;

        if (serviceInfo != null) {
            if (serviceInfo.getRoutes() != null) {
                // Shown before the adapters update; hidden again further down if the route list
                // turns out empty.
                routesContainer.setVisibility(View.VISIBLE);
                groups = buildDestinationGroups(serviceInfo.getRoutes());
                // Time sort first stores each group's earliest arrival and then sorts by it;
                // otherwise groups keep the order of the routes in serviceInfo.
                if (sortByTime == true) {
                    updateEarliestTimes(groups);
                    Collections.sort(groups, new EarliestTimeComparator());
                }

                // The adapter also receives the current route colours, so a colour change shows on
                // the next refresh.
                routesAdapter.updateData(groups, koinHolder.getRouteColorManager().getRouteColors());

                // Setting the same adapter again makes the list rebuild all its rows, which
                // happens after switching between the stop and its reverse.
                if (forceRefresh) {
                    this.routesList.setAdapter(routesAdapter);
                }

                // Service changes
                serviceChangeList = filterServiceChanges(serviceInfo.getServiceChanges());
                // Each section gets a new adapter on every refresh, holding only the entries that
                // carry a route number.
                serviceChangesAdapter = new ServiceChangeAdapter2(this, serviceChangeList);
                serviceChangesList.setAdapter(serviceChangesAdapter);

                // Disruptions
                disruptionList = filterDisruptions(serviceInfo.getServiceDisruptions());
                disruptionsAdapter = new ServiceDisruptionAdapter2(this, disruptionList);
                disruptionsList.setAdapter(disruptionsAdapter);

                //Special Events
                specialEventList = filterSpecialEvents(serviceInfo.getSpecialEvents());
                specialEventsAdapter = new SpecialEventAdapter(this, specialEventList);
                specialEventsList.setAdapter(specialEventsAdapter);

                // These calls update the has... flags and may set needsRefresh, which the check
                // just below reads, so they must come first.
                updateSpecialEventsView(specialEventList);
                updateServiceChangesView(serviceChangeList);
                updateDisruptionsView(disruptionList);

                if (needsRefresh) {
                    updateSectionVisibility();
                }

                // The tutorial prompt needs routes on screen, the PID tutorial not yet completed,
                // the once-per-creation flag, and no MultiPageDialog showing. An exception from
                // that last check counts as not showing.
                if ((serviceInfo.getRoutes() != null) && (!serviceInfo.getRoutes().isEmpty()))  {
                    if(!tutorialHelper.isPidEnabled() && showTutorialOnLoad) {
                        boolean isShown = false;
                        try {
                            isShown = MultiPageDialog.isCurrentShowing();
                        } catch (Exception e) {}
                        if (!isShown) {
                            showTutorialDialog();
                            showTutorialOnLoad = false;
                        }
                    }
                    routesContainer.setVisibility(View.VISIBLE);
                } else {
                  routesContainer.setVisibility(View.GONE);
                }
            } else {
                // if no routes found, hide the list
                // unless services are already displayed
                if (routesList != null && routesList.getChildCount() > 0) {
                    // don't do anything
                } else {
                  // A refresh that returns no route list keeps existing rows visible; only an
                  // empty list view is hidden.
                  routesContainer.setVisibility(View.GONE);
                }
            }
        } else {
          // hide the list unless services are already displayed
          if (routesList != null && routesList.getChildCount() > 0) {
            // don't do anything
          } else {
            // Same rule when serviceInfo itself is null: rows already shown are kept.
            routesContainer.setVisibility(View.GONE);
          }
        }
    }

    /**
     * Each group receives exactly one route, so buildDestinationGroups produces one group per
     * route.
     */
    private void addRouteToGroup(ArrayList<DestinationGroup> groups, Route route) {
        DestinationGroup currentGroup;

        currentGroup = new DestinationGroup();
        currentGroup.addToGroup(route);
        currentGroup.checkForGroupType();
        groups.add(currentGroup);
    }

    /**
     * A null filter counts as all routes, while an empty filter counts as not all. For example,
     * ["86"] gives false and ["86", all-routes entry] gives true.
     */
    private boolean isAllRoutesSelected() {

        if (filterRoutes != null) {
            if (!filterRoutes.isEmpty()) {
                for (String filterRoute : (Iterable<String>) filterRoutes) {
                    if (filterRoute.equalsIgnoreCase(getResources().getString(StringIds.all_routes))) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * If no service changes are found, hide the changes list
     * if found, show the list
     */
    private void updateServiceChangesView(ArrayList list) {
        // Service changes
        RelativeLayout serviceChangesLayout = (RelativeLayout) stopHeader.findViewById(ViewIds.service_changes_layout);
        // This divider is hidden for the service changes section whatever the data. needsRefresh
        // is set only when the section goes from empty to non-empty, so a section that stays
        // filled keeps the user's expand state across refreshes.
        View divider = stopHeader.findViewById(ViewIds.service_changes_divider);

        divider.setVisibility(View.GONE);

        if (list.isEmpty()) {
            serviceChangesLayout.setVisibility(View.GONE);
            hasServiceChanges = false;
        } else {
            if (!hasServiceChanges) {
                needsRefresh = true;
            }
            serviceChangesLayout.setVisibility(View.VISIBLE);
            hasServiceChanges = true;
        }
    }

    /**
     * If no disruptions are found, hide the disruptions list
     * if found, show the list
     */
    private void updateDisruptionsView(ArrayList list) {
        // The disruptions divider depends on the first entry: hidden when that entry is a text
        // item, shown otherwise. With no entries the whole section is hidden.
        RelativeLayout disruptions = (RelativeLayout) stopHeader.findViewById(ViewIds.disruptions_layout);
        View divider =  stopHeader.findViewById(ViewIds.disruptions_divider);

        if (list.isEmpty()) {
            disruptions.setVisibility(View.GONE);
            hasServiceDisruptions = false;
        } else {
            if (!hasServiceDisruptions) {
                needsRefresh = true;
            }
            disruptions.setVisibility(View.VISIBLE);
            hasServiceDisruptions = true;

            if (((ServiceDisruption)list.get(0)).isText()) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If no special events are found, hide the special events list
     * if found, show the list
     */
    private void updateSpecialEventsView(ArrayList list) {
        // Same rule as updateServiceChangesView: the divider is always hidden, and needsRefresh is
        // set only when special events first appear.
        RelativeLayout specialEventsLayout = (RelativeLayout) stopHeader.findViewById(ViewIds.special_events_layout);
        View divider = stopHeader.findViewById(ViewIds.special_events_divider);

        divider.setVisibility(View.GONE);

        if (list.isEmpty()) {
            specialEventsLayout.setVisibility(View.GONE);
            hasSpecialEvents = false;
        } else {
            if (!hasSpecialEvents) {
                needsRefresh = true;
            }

            specialEventsLayout.setVisibility(View.VISIBLE);
            hasSpecialEvents = true;
        }
    }

    /**
     * Builds the tooltips in step order: time sort, route sort, then the dismiss/alarm hint. The
     * third step is added only when routesAdapter exists, so the list holds two or three tooltips.
     * Each tooltip reports back to this activity as its StepListener.
     */
    private void setupTutorial(){
        tooltips = new ArrayList<TooltipView>();

        // step 0
        currentTooltip = new TooltipView();
        currentTooltip.attach(tooltipManager, sortByTimeIcon, this, TooltipManager.Anchor.BOTTOM,"TAP Minutes to order by arrival time.");
        tooltips.add(currentTooltip);

        // step 1
        currentTooltip = new TooltipView();
        currentTooltip.attach(tooltipManager, sortByRouteIcon, this, TooltipManager.Anchor.BOTTOM,"TAP Route to sort by route number.");
        tooltips.add(currentTooltip);

        // step 2
        try {
            if (routesAdapter != null){
                currentTooltip = new TooltipView();
                // Step 2 is anchored to the dismiss view; completing it is what onStepComplete
                // treats as finishing the tutorial.
                currentTooltip.attach(tooltipManager, tutorialDismissView, this, TooltipManager.Anchor.TOP, "LONG-PRESS here to receive an alarm when your tram is due to arrive at this stop.<br/><br/>Or TAP HERE to dismiss this tooltip");
                tooltips.add(currentTooltip);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the FavouriteStopLocator task in the background.
     */
    private void requestLocationAndLoad() {
        // Used when onResume has no intent extras; the task runs on the shared thread pool so it
        // does not wait behind other tasks.
        FavouriteStopLocator favouriteStopsTask = new FavouriteStopLocator(this);
        favouriteStopsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Expands one section at a time: disruptions first, otherwise service changes,
     * otherwise special events.
     */
    private void updateSectionVisibility() {
        // Expands exactly one section by priority, disruptions before changes before events, and
        // collapses the other two. With no section filled the expand states are left unchanged,
        // but needsRefresh is still cleared.
        if (hasServiceDisruptions) {
            setServiceChangesExpanded(false);
            setSpecialEventsExpanded(false);
            setDisruptionsExpanded(true);
        } else if (hasServiceChanges) {
            setServiceChangesExpanded(true);
            setSpecialEventsExpanded(false);
            setDisruptionsExpanded(false);
        } else if (hasSpecialEvents) {
            setServiceChangesExpanded(false);
            setSpecialEventsExpanded(true);
            setDisruptionsExpanded(false);
        }

        needsRefresh = false;
    }

    /**
     * Copies, in order, only the changes whose route number is non-null into a new list; the input
     * list must be non-null and is left unchanged.
     */
    private ArrayList filterServiceChanges(ArrayList list) {
        ArrayList<ServiceChange> filteredList = new ArrayList<ServiceChange>();
        Iterator it = list.iterator();
        while(it.hasNext()) {
            ServiceChange change = (ServiceChange)it.next();

            if (change.getRouteNumber() != null) {
                filteredList.add(change);
            }
        }

        return filteredList;
    }

    /**
     * Same filter as filterServiceChanges, applied to disruptions.
     */
    private ArrayList filterDisruptions(ArrayList list) {
        ArrayList<ServiceDisruption> filteredList = new ArrayList<ServiceDisruption>();
        Iterator it = list.iterator();
        while(it.hasNext()) {
            ServiceDisruption disruption = (ServiceDisruption)it.next();

            if (disruption.getRouteNumber() != null) {
                filteredList.add(disruption);
            }
        }

        return filteredList;
    }

    /**
     * Same filter as filterServiceChanges, applied to special events.
     */
    private ArrayList filterSpecialEvents(ArrayList list) {
        ArrayList<SpecialEvent> filteredList = new ArrayList<SpecialEvent>();
        Iterator it = list.iterator();
        while(it.hasNext()) {
            SpecialEvent event = (SpecialEvent)it.next();

            if (event.getRouteNumber() != null) {
                filteredList.add(event);
            }
        }

        return filteredList;
    }

    /**
     * Stores the earliest arrival time of each destination group,
     * which is used when sorting by time.
     * @param routeList
     */
    private void updateEarliestTimes(ArrayList routeList){
        // Scans the next services of each route in a group and keeps the smallest arrival time in
        // milliseconds. For example, arrivals at 10:07, 10:02 and 10:12 store 10:02. earliestTime
        // is reset from each route's first service, and groups here hold one route each, so the
        // stored value is that route's minimum. Every route must have at least one next service
        // for get(0).
        long earliestTime = 0;

        for (int i = 0; i < routeList.size(); i++) {
            for (int j = 0; j < ((DestinationGroup)routeList.get(i)).getRoutes().size(); j++) {
                // initialize
                earliestTime = ((Tram) ((Route)(((DestinationGroup)routeList.get(i)).getRoutes()).get(j)).getNextServices().get(0)).getArrivalTime().getTime();

                for (int k = 0; k < ((Route)(((DestinationGroup)routeList.get(i)).getRoutes()).get(j)).getNextServices().size(); k++) {
                    long nextTime = ((Tram) ((Route)(((DestinationGroup)routeList.get(i)).getRoutes()).get(j)).getNextServices().get(k)).getArrivalTime().getTime();
                    if (nextTime < earliestTime) {
                        earliestTime = ((Tram) ((Route)(((DestinationGroup)routeList.get(i)).getRoutes()).get(j)).getNextServices().get(k)).getArrivalTime().getTime();
                    }
                }
            }
            ((DestinationGroup)routeList.get(i)).setTramEarliestTime(new Date(earliestTime));
        }
    }

    /**
     * Puts each route of the stop into its own destination group
     * and orders the services of every group.
     * @return the destination groups
     */
    private ArrayList buildDestinationGroups(ArrayList routes){
        // Works in two passes: first it wraps each route in its own group, then it asks every
        // group to order its services, so ordering runs only after all groups exist.
        ArrayList<DestinationGroup> routesForGroup = new ArrayList<DestinationGroup>();
        Iterator  itRoutes = routes.iterator();

        while (itRoutes.hasNext()) {
            Route route = (Route) itRoutes.next();
            addRouteToGroup(routesForGroup, route);
        }

        Iterator itRoutesForGroup = routesForGroup.iterator();
        while (itRoutesForGroup.hasNext())
            ((DestinationGroup)itRoutesForGroup.next()).generateServicesOrderedList();

        return routesForGroup;
    }

    /**
     * String.split treats the separator resource as a regular expression. When the name has a
     * second part, that part and the direction separator come before the city direction; otherwise
     * the text is the city direction alone. For example, parts "A" and "B" with direction "City"
     * give "B", then the separator, then "City".
     */
    private String getStopDirectionText(Stop stop) {
        String stopDirectionText = "";
        String[] fromTo = stop.getStopName().split(getResources().getString(StringIds.stop_name_separator));
        if (fromTo.length > 1) {
            stopDirectionText += fromTo[1];
            stopDirectionText += getResources().getString(StringIds.stop_direction_separator);
        }
        stopDirectionText += stop.getCityDirection();

        return stopDirectionText;
    }

    /**
     * Dialogs are built on the parent activity when this one runs inside a parent, and on this
     * activity otherwise.
     */
    private Context getDialogContext() {
        if (getParent() != null ) {
            return getParent();
        }
        return this;
    }

    /**
     * Returns the first route of the stop that is selected in the route filter
     * @return the selected route
     */
    private Route getSelectedRoute() {
        // Walks stopRoutes in order and returns the first route isRouteSelected accepts, so with
        // the all-routes entry present it returns the first route. A null or empty filter, or no
        // match, gives a new empty Route instead of null.
        if (filterRoutes != null) {
            if (!filterRoutes.isEmpty()) {

                Iterator it = stopRoutes.iterator();
                while (it.hasNext()) {
                    Route r = (Route) it.next();
                    if(isRouteSelected(r.getRouteNumber())) {
                        return r;
                    }
                }
            }
        }
        return new Route();
    }

    /**
     * Returns the text before the first separator match, or the whole name when the separator does
     * not occur.
     */
    private String getStopName(Stop stop) {
        String nameParts[] = stop.getStopName().split(getResources().getString(StringIds.stop_name_separator));
        return nameParts[0];
    }

    /**
     * Starts a single-route load for the stop on screen. It leaves usingRouteDetailsTask
     * unchanged, so callers must set it to true first, as refreshRunnable and onClick do.
     */
    public void loadRouteDetails( Route route) {
        if (showReverseStop) {
            routeDetailsTask = new ServiceRouteUpdater(this, reverseStop, route, isTramFilterActive());
        } else {
            routeDetailsTask = new ServiceRouteUpdater(this, stop, route, isTramFilterActive());
        }
        routeDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void showStopOnMap(){
        closeOptionsMenu();
        // LatitudeE6 and LongitudeE6 hold degrees times one million; for example, -37813600 / 1E6
        // gives -37.8136.
        LatLng coordinates = new LatLng(((double) stop.getLatitudeE6())/1E6, ((double) stop.getLongitudeE6())/1E6);
        TramTrackerMainActivity.getInstance().openMapDirections(coordinates);
    }

    /**
     * Only adds a favourite: a stop that is already saved just shows a toast. Otherwise it opens
     * the add screen in tab 1 with the stop on screen.
     */
    public void toggleFavourite() {
        closeOptionsMenu();
        boolean isFav;
        Intent intent;
        ActivityGroup containingGroup;

        if (showReverseStop) {
            isFav = favouriteStore.isFavourite(reverseStop.getTrackerID());
        } else {
            isFav = favouriteStore.isFavourite(stop.getTrackerID());
        }
        if (isFav) {
            TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.already_favourite));
        } else {
            containingGroup = TramTrackerMainActivity.getInstance().prepareTabGroup(1);
            intent = new Intent(containingGroup, AddFavouriteActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (showReverseStop) {
                intent.putExtra("stop_info", reverseStop);
            } else {
                intent.putExtra("stop_info", stop);
            }
            TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.title_add_favourite), intent);
        }
    }

    /**
     * Shows RouteFilterDialog passing list of routes known for the particular stop
     * Filters arrivals to selected routes and restarts the refresh
     */
    public void showRouteFilterDialog(){
        // The filter changes only when the dialog is confirmed. Then the selection replaces
        // filterRoutes, the footer label updates, and the pending refresh is removed and reposted
        // so a load starts now and the 30-second cycle counts from here.
        closeOptionsMenu();
        final RouteFilterDialog dialog = new RouteFilterDialog(getDialogContext(), stopRoutes, filterRoutes);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dlg) {
                if (dialog.isConfirmed()) {
                    if(!loadingDialog.isShowing()){
                        loadingDialog = ProgressDialog.show(getDialogContext(), "", getResources().getString(StringIds.loading), true, true);
                    }
                    filterRoutes = dialog.getSelected();
                    updateHeaderText();
                    handler.removeCallbacks(refreshRunnable);
                    handler.post(refreshRunnable);
                }
            }
        });
        dialog.show();
    }

    public void showTutorialDialog() {
        // Built on the main activity's instance and made non-cancelable, so the user must pick one
        // of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(TramTrackerMainActivity.instance);
        builder.setTitle("Interactive Tutorial");
        builder.setMessage("To improve your tramTRACKER\nexperience, there are quick tutorials to guide you through the new features.\n\nTo turn off this reminder go to More > my tramTRACKER > Interactive Tutorials.");
        builder.setPositiveButton("View Now", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                setupTutorial();
                // The index is reset before step 0 is shown, so the sort clicks in onClick line up
                // with steps 0 and 1.
                tutorialStep = 0;
                if (tooltips != null) {
                    tutorialRunning = true;
                    tooltips.get(0).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Remind Me Later", (DialogInterface dialog, int which) -> dismissDialog(dialog, which));
        tutorialDialog = builder.create();
        tutorialDialog.setCanceledOnTouchOutside(false);
        tutorialDialog.setCancelable(false);
        tutorialDialog.show();
    }

    /**
     * Shows the NearbyActivity to explore locations near current stop.
     */
    public void openNearby(){
        closeOptionsMenu();
        // Opens the nearby view in the current tab, centred on the forward stop.
        Intent intent = new Intent(this, NearbyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("map_centre", stop);
        TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), getResources().getString(StringIds.title_nearby), intent);
    }

    /**
     * Opens Search
     */
    public void openSearch(){
        closeOptionsMenu();
        // Opens search in whichever tab is current.
        Intent intent = new Intent(getDialogContext(), SearchMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), getResources().getString(StringIds.title_search), intent);
    }

    /**
     * Opens the tracker id activity (search with tracker ID)
     */
    public void openSearchTrackerId(){
        closeOptionsMenu();
        // Tracker ID search always opens in tab 4, which is prepared first so the intent has that
        // tab's group as its context.
        ActivityGroup containingGroup = TramTrackerMainActivity.getInstance().prepareTabGroup(4);
        Intent intent = new Intent(containingGroup, SearchTrackerIDActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TramTrackerMainActivity.getInstance().showInTab(4, getResources().getString(StringIds.title_tracker_id), intent);
    }

    /**
     * Scrolls the arrivals list to the given position.
     * @param val
     *      the list position
     */
    public void scrollToPosition(int val){
        // List positions include the stop header added in onCreate, so position 0 is the header
        // and arrivals start at 1.
        routesList.setSelection(val);
    }

    /**
     * Performs the same visibility changes as setServiceChangesExpanded and also announces the
     * change for accessibility; both must agree on which views belong to the section.
     */
    public void toggleServiceChangesSection() {
        LinearLayout serviceChangesInfo = (LinearLayout) stopHeader.findViewById(ViewIds.service_changes_info);
        TextView serviceChangesDetailsCollapsed = (TextView) stopHeader.findViewById(ViewIds.service_changes_collapsed);
        ImageView expandedArrowCollapsed = (ImageView) stopHeader.findViewById(ViewIds.service_changes_arrow_collapsed);
        TextView serviceChangesDetails = (TextView) stopHeader.findViewById(ViewIds.service_changes_details);
        ImageView expandedArrow = (ImageView) stopHeader.findViewById(ViewIds.service_changes_arrow);

        // The announcement is made before the views change, and the expand flag is flipped
        // together with them.
        if (serviceChangesExpanded) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.section_collapsed));
            serviceChangesExpanded = false;
            serviceChangesInfo.setVisibility(View.GONE);
            serviceChangesDetails.setVisibility(View.GONE);
            expandedArrow.setVisibility(View.GONE);
            serviceChangesDetailsCollapsed.setVisibility(View.VISIBLE);
            expandedArrowCollapsed.setVisibility(View.VISIBLE);
        } else {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.section_expanded));
            serviceChangesExpanded = true;
            serviceChangesInfo.setVisibility(View.VISIBLE);
            serviceChangesDetails.setVisibility(View.VISIBLE);
            expandedArrow.setVisibility(View.VISIBLE);
            serviceChangesDetailsCollapsed.setVisibility(View.GONE);
            expandedArrowCollapsed.setVisibility(View.GONE);
        }
    }

    /**
     * Same as toggleServiceChangesSection for disruptions; it flips the same flag
     * setDisruptionsExpanded writes, so both paths stay in step.
     */
    public void toggleDisruptionsSection() {
        LinearLayout disruptionsInfo = (LinearLayout) stopHeader.findViewById(ViewIds.disruptions_info);
        TextView disruptionsDetailsCollapsed = (TextView) stopHeader.findViewById(ViewIds.disruptions_collapsed);
        ImageView expandedArrowCollapsed = (ImageView) stopHeader.findViewById(ViewIds.disruptions_arrow_collapsed);
        TextView disruptionsDetails = (TextView) stopHeader.findViewById(ViewIds.disruptions_details);
        ImageView expandedArrow = (ImageView) stopHeader.findViewById(ViewIds.disruptions_arrow);

        if (isDisruptionsExpanded) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.section_collapsed));
            isDisruptionsExpanded = false;
            disruptionsInfo.setVisibility(View.GONE);
            disruptionsDetails.setVisibility(View.GONE);
            expandedArrow.setVisibility(View.GONE);
            disruptionsDetailsCollapsed.setVisibility(View.VISIBLE);
            expandedArrowCollapsed.setVisibility(View.VISIBLE);
        } else {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.section_expanded));
            isDisruptionsExpanded = true;
            disruptionsInfo.setVisibility(View.VISIBLE);
            disruptionsDetails.setVisibility(View.VISIBLE);
            expandedArrow.setVisibility(View.VISIBLE);
            disruptionsDetailsCollapsed.setVisibility(View.GONE);
            expandedArrowCollapsed.setVisibility(View.GONE);
        }
    }


    /**
     * Same as toggleServiceChangesSection for special events, sharing isSpecialEventsExpanded with
     * setSpecialEventsExpanded.
     */
    public void toggleSpecialEventsSection() {
        LinearLayout specialEventsInfo = (LinearLayout) stopHeader.findViewById(ViewIds.special_events_info);
        TextView specialEventsDetailsCollapsed = (TextView) stopHeader.findViewById(ViewIds.special_events_collapsed);
        ImageView expandedArrowCollapsed = (ImageView) stopHeader.findViewById(ViewIds.special_events_arrow_collapsed);
        TextView specialEventsDetails = (TextView) stopHeader.findViewById(ViewIds.special_events_details);
        ImageView expandedArrow = (ImageView) stopHeader.findViewById(ViewIds.special_events_arrow);

        if (isSpecialEventsExpanded) {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.section_collapsed));
            isSpecialEventsExpanded = false;
            specialEventsInfo.setVisibility(View.GONE);
            specialEventsDetails.setVisibility(View.GONE);
            expandedArrow.setVisibility(View.GONE);
            specialEventsDetailsCollapsed.setVisibility(View.VISIBLE);
            expandedArrowCollapsed.setVisibility(View.VISIBLE);
        } else {
            TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.section_expanded));
            isSpecialEventsExpanded = true;
            specialEventsInfo.setVisibility(View.VISIBLE);
            specialEventsDetails.setVisibility(View.VISIBLE);
            expandedArrow.setVisibility(View.VISIBLE);
            specialEventsDetailsCollapsed.setVisibility(View.GONE);
            expandedArrowCollapsed.setVisibility(View.GONE);
        }
    }

    /**
     * Called as tutorial steps finish. Only the dismiss view acts: it stops the tutorial, marks
     * the PID tutorial as done so refreshServiceLists stops prompting, and shows a thank-you
     * toast. The other matched ids do nothing.
     */
    @Override
    public void onStepComplete(int viewId, boolean isLastStep, boolean ignored) {
        // only the last step needs an action
        if (viewId == ViewIds.sort_by_time) {
        } else if (viewId == ViewIds.sort_by_route) {
        } else if (viewId == ViewIds.header_layout) {
        } else if (viewId == ViewIds.tutorial_dismiss) {
            tutorialRunning = false;
            tutorialHelper.setPidEnabled(true);
            Toast.makeText(this, "Thank you for completing this tutorial. Get more tutorials in my tramTRACKER, myTRAM and Timetables.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the lists from the current task's result without starting a new load.
     */
    public void refreshServices() {
        onServiceInfoLoaded(null);
    }

    @Override
    public void closeOptionsMenu() {
        // This screen's options menu is the sliding drawer, so closing the menu closes the drawer.
        drawer.close();
    }

    /**
     * Takes a stop found by a lookup. The adapter is given the stop even while paused, and
     * everything after that is skipped while paused. A null stop shows a not-found toast and opens
     * the routes entry screen in tab 2.
     */
    public void setStop(Stop stopInfo) {
        DebugLog.log( "stop info: " + stopInfo);
        routesAdapter.setStop(stopInfo);
        if (isPaused) return;
        if (stopInfo == null) {
            String text = getResources().getString(StringIds.stop_not_found);
            TramTrackerMainActivity.getInstance().showToast(text);
            ActivityGroup containingGroup = TramTrackerMainActivity.getInstance().prepareTabGroup(2);
            Intent intent = new Intent(containingGroup, RoutesEntryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TramTrackerMainActivity.getInstance().showInTab(2, getResources().getString(StringIds.title_routes), intent);
        } else {
            // The found stop becomes the forward stop. Its routes, filter, header, icon and
            // loading dialog are updated, and then the refresh loop is restarted.
            stop = stopInfo;
            showStopDetails(stopInfo);
            stopRoutes = favouriteStore.getStopRoutes(stopInfo);
            if (filterRoutes == null) {
                filterRoutes = new ArrayList();
            }
            if (favouriteStore.isFavourite(stopInfo.getTrackerID())) {
                favourite = favouriteStore.getFavourite(stopInfo.getTrackerID());
                // A saved favourite supplies its own route list as the filter; other stops reset
                // the filter to all routes.
                filterRoutes = favourite.getAlRoutes();
            } else {
                resetRoutesToAll(stopRoutes);
            }
            updateHeaderText();
            updateFavouriteIcon();
            // A new progress dialog is made only when none is showing, so repeated calls do not
            // stack dialogs.
            if(!loadingDialog.isShowing()){
                loadingDialog = ProgressDialog.show(getDialogContext(), "", getResources().getString(StringIds.loading), true, true);
            }
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

    /**
     * Shows the dialog for a stop that is already saved as a favourite
     */
    public void showFavouriteDialog(Favourite favourite) {
        // Both buttons share one listener, and onFavouriteDialogResult acts only on the positive
        // button. The dialog title is the favourite's name.
        DialogInterface.OnClickListener dialogListener = (dialog, which) -> onFavouriteDialogResult(favourite, dialog, which);
        new android.app.AlertDialog.Builder(getDialogContext()).setMessage(getResources().getString(StringIds.favourite_dialog_message)).setPositiveButton(getResources().getString(StringIds.favourite_dialog_positive), dialogListener).setNegativeButton(getResources().getString(StringIds.favourite_dialog_negative), dialogListener).setTitle(favourite.getName()).show();
    }

    public void dismissTooltips(){
        // The first failure, including a null list, ends the loop, so later tooltips stay up;
        // onPause instead catches each failure separately.
        try {
            for (int i = 0; i < tooltips.size(); i++){
                tooltips.get(i).dismiss(tooltipManager);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onBackPressed() {
        // Back pops the main activity's screen stack instead of calling the default handler.
        TramTrackerMainActivity.getInstance().popScreen();
    }

    @Override
    public void onClick(View v) {
        // Sections are matched by view identity in separate checks, while the sort and reverse
        // buttons are matched by id in the chain below.
        RelativeLayout disruptionsLayout = (RelativeLayout) findViewById(ViewIds.disruptions_layout);
        RelativeLayout serviceChangesLayout = (RelativeLayout) findViewById(ViewIds.service_changes_layout);
        RelativeLayout specialEventsLayout = (RelativeLayout) findViewById(ViewIds.special_events_layout);
        TextView specialEventsText = (TextView) stopHeader.findViewById(ViewIds.special_events_details);
        TextView serviceChangesText = (TextView) stopHeader.findViewById(ViewIds.service_changes_details);
        int viewID = v.getId();

        if (v == specialEventsLayout || v == specialEventsText) {
            toggleSpecialEventsSection();
        }
        if (v == serviceChangesLayout || v == serviceChangesText) {
            toggleServiceChangesSection();
        }
        if (v == disruptionsLayout) {
            toggleDisruptionsSection();
        }
        if (viewID == ViewIds.sort_by_route) {
            // Route sort re-sorts the data already loaded without a new load; tutorial step 1
            // advances only on this click.
            sortByTime = false;
            sortByRouteIcon.setImageResource(DrawableIds.sort_route_selected);
            sortByTimeIcon.setImageResource(DrawableIds.sort_time_unselected);
            refreshServiceLists();
            if ((tutorialRunning) && (tutorialStep==1)) {
                playNextTutorialStep();
            }

        } else if (viewID == ViewIds.sort_by_time) {
            // Time sort re-sorts locally as well; tutorial step 0 advances only on this click.
            sortByTime = true;
            sortByRouteIcon.setImageResource(DrawableIds.sort_route_unselected);
            sortByTimeIcon.setImageResource(DrawableIds.sort_time_selected);
            refreshServiceLists();
            if ((tutorialRunning) && (tutorialStep==0)) {
                playNextTutorialStep();
            }

        } else if (viewID == ViewIds.reverse_stop_button) {
            // Switches sides and starts a load for the new side at once, outside the 30-second
            // loop. The current filter is reused for the other stop.
            showReverseStop = !showReverseStop;
            forceRefresh = true;
            if (isAllRoutesSelected()) {
                usingRouteDetailsTask = false;
                startArrivalsTask();
            } else {
                usingRouteDetailsTask = true;
                loadRouteDetails(getSelectedRoute());
            }
            // The icon and header are updated right away, before the new arrivals arrive.
            updateFavouriteIcon();
            if (showReverseStop) {
                routesAdapter.setStop(reverseStop);
                showStopDetails(reverseStop);
            } else {
                routesAdapter.setStop(stop);
                showStopDetails(stop);
            }
        }
    }

    /**
     * Builds the view tree once. The inflated header and footer are added to the arrivals list as
     * non-selectable rows before setAdapter is called. The section lists start from a fresh
     * ServiceInfo, and the stop is filled in later by onResume or setStop.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_pid);

        serviceInfo = new ServiceInfo();
        handler = new Handler();
        favouriteStore = new FavouriteStore(getApplicationContext());
        stopRoutes = new ArrayList();

        LayoutInflater inflater = getLayoutInflater();

        tooltipManager = new TooltipManager(TramTrackerMainActivity.instance);
        tutorialHelper = new TutorialPreferences(this);
        showTutorialOnLoad = true;

        // Inflated without a parent because it is added to the list as a header view, not placed
        // in the layout.
        stopHeader = inflater.inflate(LayoutIds.pid_header, null);
        sortByTimeIcon = (ImageView) stopHeader.findViewById(ViewIds.sort_by_time);
        sortByRouteIcon = (ImageView) stopHeader.findViewById(ViewIds.sort_by_route);
        headerLayout = (RelativeLayout) stopHeader.findViewById(ViewIds.header_layout);

        reverseButton = (ImageView)stopHeader.findViewById(ViewIds.reverse_stop_button);
        reverseButton.setOnClickListener(this);

        sortByTimeIcon.setOnClickListener(this);
        sortByRouteIcon.setOnClickListener(this);
        ((RelativeLayout) this.stopHeader.findViewById(ViewIds.service_changes_layout)).setOnClickListener(this);
        serviceChangesList = (ListView) stopHeader.findViewById(ViewIds.service_changes_list);
        // Each section list gets its adapter and initial visibility from the fresh ServiceInfo
        // before updateSectionVisibility picks which section to expand.
        serviceChangesAdapter = new ServiceChangeAdapter2(this, serviceInfo.getServiceChanges());
        serviceChangesList.setAdapter(serviceChangesAdapter);
        updateServiceChangesView(serviceInfo.getServiceChanges());

        ((RelativeLayout) this.stopHeader.findViewById(ViewIds.disruptions_layout)).setOnClickListener(this);
        disruptionsList = (ListView) stopHeader.findViewById(ViewIds.disruptions_list);
        disruptionsAdapter = new ServiceDisruptionAdapter2(this, serviceInfo.getServiceDisruptions());
        disruptionsList.setAdapter(disruptionsAdapter);
        updateDisruptionsView(serviceInfo.getServiceDisruptions());

        ((RelativeLayout) this.stopHeader.findViewById(ViewIds.special_events_layout)).setOnClickListener(this);
        specialEventsList = (ListView) stopHeader.findViewById(ViewIds.special_events_list);
        specialEventsAdapter = new SpecialEventAdapter(this, serviceInfo.getSpecialEvents());
        specialEventsList.setAdapter(specialEventsAdapter);
        updateSpecialEventsView(serviceInfo.getSpecialEvents());

        // Runs after all three section views are set, so the expand state matches the has... flags
        // they set.
        updateSectionVisibility();
        ((TextView) this.stopHeader.findViewById(ViewIds.service_changes_details)).setOnClickListener(this);

        this.routesContainer = (RelativeLayout) this.stopHeader.findViewById(ViewIds.routes_container);
        this.routesList = (ListView) findViewById(ViewIds.routes_list);

        // need destinations organized for the pid view
        ArrayList<DestinationGroup> groups = buildDestinationGroups(serviceInfo.getRoutes());

        // stop is still null here; the adapter gets the real stop later through setStop.
        DebugLog.log("stop before sending to constructor in pid: " + stop);
        this.routesAdapter = new TramArrivalAdapter(this, groups, stop);

        this.routesContainer.setVisibility(View.VISIBLE);

        //add footer view for stops
        footerView = getLayoutInflater().inflate(LayoutIds.pid_footer, null);
        routesList.addHeaderView(stopHeader, null, false);
        routesList.addFooterView(footerView, null, false);
        routesList.setAdapter(this.routesAdapter);
        updateHeaderText();
        tutorialDismissView = stopHeader.findViewById(ViewIds.tutorial_dismiss);

        drawer = (WrappingSlidingDrawer) findViewById(ViewIds.menu_drawer);
        GridView gridView = (GridView) findViewById(ViewIds.menu_grid);
        gridView.setAdapter(new PidMenuAdapter(this));

        // Starts with an unshown dialog so that the isShowing checks in setStop, onResume and the
        // filter dialogs have an object to call.
        loadingDialog = new ProgressDialog(this);

        // The banner is shown or hidden by the ads preference read from the main activity.
        BannerHelper.showBanner(this, ViewIds.banner_container, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu; the drawer serves as the menu.
        return true;
    }

    /**
     * KeyEvent.KEYCODE_MENU toggles the drawer; KEYCODE_BACK goes back.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both handled keys return true, so the key event is consumed here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        ActivityGroup containingGroup;
        // Adding a favourite, nearby and directions all follow showReverseStop, so they act on the
        // stop currently shown.
        if (menuItem.getItemId() == ViewIds.menu_add_favourite) {
            boolean isFav;

            if (showReverseStop) {
                isFav = favouriteStore.isFavourite(reverseStop.getTrackerID());
            } else {
                isFav = favouriteStore.isFavourite(stop.getTrackerID());
            }
            if (isFav) {
                TramTrackerMainActivity.getInstance().showToast(getResources().getString(StringIds.already_favourite));
            } else {
                containingGroup = TramTrackerMainActivity.getInstance().prepareTabGroup(1);
                intent = new Intent(containingGroup, AddFavouriteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (showReverseStop) {
                    intent.putExtra("stop_info", reverseStop);
                } else {
                    intent.putExtra("stop_info", stop);
                }
                TramTrackerMainActivity.getInstance().showInTab(1, getResources().getString(StringIds.title_add_favourite), intent);
            }
            return true;
        }
        if (menuItem.getItemId() == ViewIds.menu_nearby) {
            intent = new Intent(this, NearbyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (showReverseStop) {
                intent.putExtra("map_centre", reverseStop);
            } else {
                intent.putExtra("map_centre", stop);
            }
            TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), getResources().getString(StringIds.title_nearby), intent);
            return true;
        } else if (menuItem.getItemId() == ViewIds.menu_directions) {
            LatLng coordinates;
            if (showReverseStop) {
                // Converts E6 values to degrees by dividing by one million; for example, 144963100
                // gives 144.9631.
                coordinates = new LatLng(((double) this.reverseStop.getLatitudeE6()) / 1000000.0d, ((double) this.reverseStop.getLongitudeE6()) / 1.0E6d);
            } else {
                coordinates = new LatLng(((double) this.stop.getLatitudeE6()) / 1.0E6d, ((double) this.stop.getLongitudeE6()) / 1.0E6d);
            }
            TramTrackerMainActivity.getInstance().openMapDirections(coordinates);
            return true;
        } else  if (menuItem.getItemId() == ViewIds.menu_filter_routes) {
            // Mirrors showRouteFilterDialog: the filter is applied and the loop restarted only on
            // a confirmed dismiss.
            final RouteFilterDialog dialog = new RouteFilterDialog(getDialogContext(), stopRoutes, filterRoutes);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dlg) {
                    if (dialog.isConfirmed()) {
                        if(!loadingDialog.isShowing()){
                            loadingDialog = ProgressDialog.show(getDialogContext(), "", getResources().getString(StringIds.loading), true, true);
                        }
                        filterRoutes = dialog.getSelected();
                        updateHeaderText();
                        handler.removeCallbacks(refreshRunnable);
                        handler.post(refreshRunnable);
                    }
                }
            });
            dialog.show();
            return true;
        } else if (menuItem.getItemId() == ViewIds.menu_help) {
            // Help and search open in whichever tab is current.
            intent = new Intent(getDialogContext(), HelpActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), getResources().getString(StringIds.title_help), intent);
            return true;
        } else if (menuItem.getItemId() == ViewIds.menu_search) {
            intent = new Intent(getDialogContext(), SearchMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TramTrackerMainActivity.getInstance().showInTab(TramTrackerMainActivity.getInstance().getCurrentTab(), getResources().getString(StringIds.title_search), intent);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting isPaused ends the refresh loop: a queued run will return without reposting.
        this.isPaused = true;
        tutorialRunning = false;
        if (this.tooltips != null) {
            // Each tooltip is dismissed in its own try, so one failure does not leave the rest
            // showing.
            for (int i = 0; i < tooltips.size(); i++) {
                try {
                    tooltips.get(i).dismiss(tooltipManager);
                } catch (Exception e) {
                }
            }
        }
        this.cancelTasks();

        try {
            // The prompt is dismissed and the reference dropped; any error is logged rather than
            // thrown from onPause.
            if (this.tutorialDialog != null && this.tutorialDialog.isShowing()) {
                this.tutorialDialog.dismiss();
                this.tutorialDialog = null;
            }
        } catch (Exception e) {
            Log.e("PIDActivity", "Error dismissing tutorial dialog", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For its own request code it starts FavouriteStopLocator; other codes go to the default
        // handler.
        if (requestCode == this.permissionRequestCode) {
            requestLocationAndLoad();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // With extras, the intent's stop and reverse stop are read again on every resume and
        // replace the stops held in the fields.
        super.onResume();
        this.isPaused = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.stop = (Stop) extras.getParcelable("stop_info");
            this.reverseStop = (Stop) extras.getParcelable("reverse_stop_info");

            // the reverse button is only shown for tracker IDs below 8000
            if (reverseStop != null && reverseStop.getTrackerID() < 8000) {
                // Set before the stop details are shown, so the button matches the reverse stop
                // read from this intent.
                reverseButton.setVisibility(View.VISIBLE);
            } else {
                reverseButton.setVisibility(View.GONE);
            }

            this.fromFavourite = getIntent().getBooleanExtra("from_fav", false);
            boolean isFav;
            // showReverseStop survives pause, so a resumed board keeps showing the side it had
            // before.
            if (showReverseStop) {
                this.routesAdapter.setStop(reverseStop);
                showStopDetails(reverseStop);
                stopRoutes = favouriteStore.getStopRoutes(reverseStop);
                isFav = favouriteStore.isFavourite(reverseStop.getTrackerID());
            } else {
                this.routesAdapter.setStop(stop);
                showStopDetails(stop);
                stopRoutes = favouriteStore.getStopRoutes(stop);
                isFav = favouriteStore.isFavourite(stop.getTrackerID());
            }

            // The filter is built only on the first resume; later resumes keep whatever the user
            // selected.
            if (filterRoutes == null) {
                filterRoutes = new ArrayList();
                if (isFav) {
                    if (showReverseStop) {
                        favourite = favouriteStore.getFavourite(reverseStop.getTrackerID());
                    } else {
                        favourite = favouriteStore.getFavourite(stop.getTrackerID());
                    }
                    filterRoutes = favourite.getAlRoutes();
                } else {
                    resetRoutesToAll(stopRoutes);
                }
            }
            updateHeaderText();
            if (!loadingDialog.isShowing()) {
                // The loading dialog appears only when no routes are loaded yet, so a resume with
                // data on screen refreshes without it.
                if (serviceInfo != null) {
                    if (serviceInfo.getRoutes().size() < 1) {
                        loadingDialog = ProgressDialog.show(getDialogContext(), "", getResources().getString(StringIds.loading), true, true);
                    }
                }
            }
            // Restarts the refresh loop at once after the pause stopped it.
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
            updateFavouriteIcon();
        } else if (PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestLocationAndLoad();
        } else {
            PermissionChecker.requestPermissions(TramTrackerMainActivity.getInstance(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, this.permissionRequestCode);
        }

    }

    @Override
    public void openOptionsMenu() {
        // The menu key reaches this method through onKeyUp and opens or closes the drawer.
        drawer.toggle();
    }
}
