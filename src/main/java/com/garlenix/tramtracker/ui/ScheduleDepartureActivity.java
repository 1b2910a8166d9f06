/*
 * Shows the stops of one tram trip both as an expandable list grouped by suburb and as markers on
 * a Google map, with two toggle buttons flipping between the two pages of a ViewFlipper. onStart
 * reads the route, trip id and trip time from the intent and starts a TripScheduleTask.
 * showPredictions takes a list of PredictedArrivalTime objects, groups it by suburb, marks free
 * tram zone runs, fills the list and redraws the map. The map arrives asynchronously through
 * onMapReady, which replays showPredictions if the list came first, so either order works. Static
 * selection fields are shared by every instance and outlive it, and the activity forwards its
 * lifecycle callbacks to the MapView.
 */
package com.garlenix.tramtracker.ui;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import app.tasks.TripScheduleTask;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garlenix.tramtracker.objects.OnBoardStopsBySuburb;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.Range;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.ui.util.ArrivalMapManager;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.OnBoardStopsAdapter2;
import com.garlenix.tramtracker.ui.util.StopMarkerManager;

import permissions.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handles clicks on the list, map and refresh buttons and receives the map from getMapAsync. The
 * map may be ready before or after predictions are shown, so steps that need the map either check
 * googleMap or are repeated from onMapReady.
 */
public class ScheduleDepartureActivity extends AppCompatActivity
  implements View.OnClickListener, OnMapReadyCallback
{
  private static final String TAG = ScheduleDepartureActivity.class.getSimpleName();
  
  /**
   * Static, so a chosen group and child persist across instances of the activity; showPredictions
   * uses them to restore the list selection.
   */
  public static int selectedGroup = 0;
  public static int selectedChild = 0;
  /**
   * Index into predictions of the stop whose number equals stopNumber. When no stop matches, it
   * keeps whatever value it had before, including one left by an earlier instance.
   */
  public static int selectedStopIndex = 0;
  /**
   * Stop number that showPredictions searches for to choose which stop's arrival ArrivalMapManager
   * draws. The comparison uses equals, so the string must match the stop number exactly.
   */
  public static String stopNumber = "";
  public static Map stopRouteMap = new HashMap();
  private LatLng lastLatLng;
  /**
   * Last device location read in moveToLastLocation; updateMyLocationLayer clears it when
   * permission is missing.
   */
  private Location currentLocation;
  /**
   * Same object as this, set in onCreate and used as the context for the toast, the adapter and
   * the trip task.
   */
  Activity activity;
  /**
   * Replaced on every showPredictions call; expandAllGroups reads its group count.
   */
  OnBoardStopsAdapter2 adapter;

  /**
   * Route, trip id and trip time are reread from the intent extras in each onStart before a new
   * TripScheduleTask is started.
   */
  Route route;
  int tripId;
  long tripTime;
  /**
   * True while the ViewFlipper shows the list page (child 0), false while it shows the map page
   * (child 1).
   */
  private boolean listMode;
  private ViewFlipper viewFlipper;
  private ExpandableListView stopList;
  /**
   * The trip's predictions in the order given to showPredictions. It is null until then, and
   * toggleMapView refuses to switch to the map while it is null.
   */
  private ArrayList predictions;
  TripScheduleTask tripLoader;
  /**
   * Rebuilt from predictions on each groupStopsBySuburb call; each element is an
   * OnBoardStopsBySuburb holding consecutive stops of one suburb.
   */
  private ArrayList suburbGroups;
  private int selectedIndex;
  private MapView mapView;
  /**
   * Null until onMapReady; refreshMap and fitMapToStops skip their map work while it is null.
   */
  private GoogleMap googleMap;
  /**
   * Recreated on each refreshMap after the map is cleared; showPredictions routes marker taps and
   * camera idle events to it.
   */
  private StopMarkerManager stopMarkers;
  private FusedLocationProviderClient fusedLocationClient;
  /**
   * Set true only by checkLocationPermission, and only when both location permissions are held at
   * the time of the call; nothing here sets it back to false.
   */
  private boolean locationPermissionGranted;
  /**
   * Camera target used when the last-location request fails.
   */
  private final LatLng defaultLatLng = new LatLng(-37.81810, 144.96492);

  /**
   * Expands each group of the current adapter so every stop is visible. It must run after
   * setAdapter, because it reads the new adapter's group count.
   */
  private void expandAllGroups() {
    for (int i = 0; i < adapter.getGroupCount(); i++) {
      stopList.expandGroup(i);
    }
  }

  /**
   * Asks the fused location client for the last known location and moves the camera when the
   * answer arrives, which is after this method returns. Nothing happens without permission or a
   * client. A successful task with a null location leaves the camera alone. A failed task zooms to
   * defaultLatLng at level 15 and hides the my-location button. The listener is registered with
   * this activity, so the Task API removes it when the activity stops.
   */
  private void moveToLastLocation() {
    try {
      if (locationPermissionGranted && fusedLocationClient != null) {
        Task<Location> locationResult = fusedLocationClient.getLastLocation();
        if (locationResult != null) {
          locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
              if (task != null && task.isSuccessful()) {
                currentLocation = task.getResult();
                // googleMap can still be null here; the location is then stored but the camera is
                // not moved.
                if (googleMap != null && currentLocation != null) {
                  googleMap.moveCamera(CameraUpdateFactory
                          .newLatLngZoom(new LatLng(currentLocation.getLatitude(),
                                  currentLocation.getLongitude()), 15.0F));
                }
              } else {
                if (googleMap != null) {
                  googleMap.moveCamera(CameraUpdateFactory
                          .newLatLngZoom(defaultLatLng, 15.0F));
                  googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
              }
            }
          });
        }
      }
    } catch(SecurityException e)  {
      // getLastLocation can throw SecurityException if permission is missing; the exception is
      // logged and the camera stays where it was.
      Log.e("Exception: %s", e.getMessage());
    }
  }

  /**
   * Treats location as granted only when both the fine and the coarse permission are held.
   * Otherwise it asks for both through the main activity with request code 1 and leaves the flag
   * unchanged. A later grant therefore only takes effect here when this method runs again, as it
   * does in onMapReady.
   */
  private void checkLocationPermission() {
    if (PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            && PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
      locationPermissionGranted = true;
    } else {
      PermissionChecker.requestPermissions(TramTrackerMainActivity.getInstance(),
              new String[]{
                      Manifest.permission.ACCESS_FINE_LOCATION,
                      Manifest.permission.ACCESS_COARSE_LOCATION},
              1);
    }
  }

  /**
   * Builds the header text from the route number, the route separator, and then the two
   * destinations joined by the destination separator. When isUpDestination is true the down
   * destination comes first and the up destination last; otherwise the order is reversed. A null
   * or empty destination is skipped, and if only the second one is present it still gets its
   * separator prefix. Example: isUpDestination true, route 86, down A and up B gives 86,
   * separator, A, separator, B.
   */
  private String buildRouteTitle() {
    String routeTitle = route.getRouteNumber().concat(getResources().getString(StringIds.route_number_separator));
    if (route.isUpDestination()) {
      if (route.getDownDestination() != null && route.getDownDestination().length() > 0) {
        routeTitle = routeTitle.concat(route.getDownDestination());
      }
      if (route.getUpDestination() != null && route.getUpDestination().length() > 0) {
        routeTitle = routeTitle.concat(getResources().getString(StringIds.destination_separator)).concat(route.getUpDestination());
      }
    }
    else {
      if (route.getUpDestination() != null && route.getUpDestination().length() > 0) {
        routeTitle = routeTitle.concat(route.getUpDestination());
      }
      if (route.getDownDestination() != null && route.getDownDestination().length() > 0) {
        routeTitle = routeTitle.concat(getResources().getString(StringIds.destination_separator)).concat(route.getDownDestination());
      }
    }
    return routeTitle;
  }

  private View createListHeaderView() {
    // With a null parent the attach flag has no effect, and the inflated view itself is returned
    // for addHeaderView.
    return getLayoutInflater().inflate(LayoutIds.stop_list_header, null, true);
  }

  /**
   * Switches between the list page and the map page of the ViewFlipper. Clicking a ToggleButton
   * flips its own checked state, so both buttons are set explicitly each time to keep exactly one
   * checked. Leaving list mode is allowed only once predictions exist; otherwise the buttons are
   * put back and a toast is shown. The refresh button is visible only on the map page, and each
   * mode change is announced for accessibility.
   */
  private void toggleMapView() {
    ToggleButton listToggle = (ToggleButton)findViewById(ViewIds.list_toggle);
    ToggleButton mapToggle = (ToggleButton)findViewById(ViewIds.map_toggle);
    Button refreshButton = (Button)findViewById(ViewIds.refresh_button);
    if (listMode) {
      if (this.predictions != null) {
        listMode = false;
        listToggle.setChecked(false);
        mapToggle.setChecked(true);
        refreshButton.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(1);
        // This runs after the map page is shown because fitMapToStops sizes the camera to the
        // ViewFlipper's height; with a height of zero it does not move the camera.
        fitMapToStops();
        TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.map_view_selected));
      } else {
        mapToggle.setChecked(false);
        listToggle.setChecked(true);
        // Reached when the map toggle is tapped before any predictions exist.
        Toast.makeText(activity, "Unable to open maps.", Toast.LENGTH_SHORT).show();
      }
    } else {
      listMode = true;
      listToggle.setChecked(true);
      mapToggle.setChecked(false);
      refreshButton.setVisibility(View.INVISIBLE);
      viewFlipper.setDisplayedChild(0);
      TramTrackerMainActivity.getInstance().announceForAccessibility(getString(StringIds.list_view_selected));
    }
  }

  /**
   * Turns the my-location layer and its button on or off to match the permission flag. Without
   * permission it also forgets the stored location and asks for permission again. googleMap must
   * already be set, which holds because onMapReady is the only caller here.
   */
  private void updateMyLocationLayer() {
    try {
      if (this.locationPermissionGranted) {
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
      } else {
        this.googleMap.setMyLocationEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.currentLocation = null;
        checkLocationPermission();
      }
    } catch(SecurityException ex) {
      Log.e("Exception: %s", ex.getMessage());
    }
  }

  /**
   * Converts dp to pixels, rounding half up. At density 2.75, 30 dp gives 82.5 + 0.5 = 83.0, which
   * is cast to 83.
   */
  public int dpToPx(float dp) {
    float density = getResources().getDisplayMetrics().density;
    return (int)(dp * density + 0.5f);
  }

  /**
   * Moves the camera so every stop with a known position fits in the map area. Coordinates are
   * stored as integers in millionths of a degree, so a latitudeE6 of -37817491 becomes -37.817491.
   * predictions must be non-null. An empty list, or one with no usable stop, falls back to a
   * single fixed point.
   */
  public void fitMapToStops() {
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    // Counts the usable stops; it is only compared against zero.
    double validCount = 0.0;
    DisplayMetrics dm = getResources().getDisplayMetrics();
    int screenWidth = dm.widthPixels;
    // Height of the ViewFlipper rather than the display; it is zero before the view has been laid
    // out.
    int screenHeight = viewFlipper.getHeight();
    // Edge padding is 10% of the screen width, so a screen 1080 px wide gives 108 px.
    int padding = (int)((double)screenWidth * 0.1);
        
    double latitude;
    double longitude;
    if (this.predictions.size() > 0)
    {
      Iterator iterator = this.predictions.iterator();

      while(iterator.hasNext())
      {
        PredictedArrivalTime arrival = (PredictedArrivalTime)iterator.next();
        latitude = (double)arrival.getStop().getLatitudeE6() / 1000000.0D;
        longitude = (double)arrival.getStop().getLongitudeE6() / 1000000.0D;
        // A zero in either coordinate marks a stop with no position, and such a stop is left out
        // of the bounds.
        if(latitude != 0.0D && longitude != 0.0D)
        {
          boundsBuilder.include(new LatLng(latitude, longitude));
          ++validCount;
        }
      }
    }

    // With no usable stop the bounds hold a single point, so the camera centres on it.
    if(validCount == 0.0D)
    {
      latitude = -37.817491D;
      longitude = 144.967445D;
      boundsBuilder.include(new LatLng(latitude, longitude));
    }

    if (googleMap != null) {
      // The camera moves only when both sizes are positive; otherwise it stays where onMapReady or
      // moveToLastLocation left it.
      if (screenHeight > 0 && screenWidth > 0) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), screenWidth, screenHeight, padding));
      }
    }
  }

  /**
   * Splits predictions into groups of consecutive stops that share a suburb, then marks runs of
   * free tram zone stops inside each group. Grouping keeps trip order: a suburb that reappears
   * after a different one starts a new group, so stops in A, A, B, A give three groups.
   * predictions must be non-null, and suburbs are compared ignoring case.
   */
  public void groupStopsBySuburb()
  {
    this.suburbGroups = new ArrayList();
    Iterator iterator = this.predictions.iterator();

    while(iterator.hasNext())
    {
      PredictedArrivalTime predictedArrivalTime = (PredictedArrivalTime)iterator.next();
      OnBoardStopsBySuburb suburbGroup;
      // Only the last group is checked, which keeps groups contiguous instead of merging every
      // stop of one suburb.
      if(this.suburbGroups.size() >= 1)
      {
        suburbGroup = (OnBoardStopsBySuburb)this.suburbGroups.get(this.suburbGroups.size() - 1);

        try
        {
          // A different suburb starts a new group; the same name in any letter case extends the
          // current one.
          if(!suburbGroup.getSuburb().equalsIgnoreCase(predictedArrivalTime.getStop().getSuburb()))
          {
            suburbGroup = new OnBoardStopsBySuburb();
            this.suburbGroups.add(suburbGroup);
          }
            }
            catch(NullPointerException e)
            {
              // This is reached when the last group's suburb is null. suburbGroup still points at
              // that group, so the stop joins it rather than starting a new one.
              e.printStackTrace();
            }
          }
          else
          {
            // The first stop always opens the first group.
            suburbGroup = new OnBoardStopsBySuburb();
            this.suburbGroups.add(suburbGroup);
          }

          // The group's suburb is overwritten by each added stop's suburb, so after abc then ABC
          // the group holds ABC.
          suburbGroup.setSuburb(predictedArrivalTime.getStop().getSuburb());
          suburbGroup.addStop(predictedArrivalTime);
        }

        // Stores each group's number of free-zone stops, counted anywhere in the group regardless
        // of runs.
        for(int i = 0; i < this.suburbGroups.size(); ++i)
        {
          int count = 0;

          for(int x = 0; x < ((OnBoardStopsBySuburb)this.suburbGroups.get(i)).getStops().size(); ++x)
          {
            if(((OnBoardStopsBySuburb)this.suburbGroups.get(i)).getStops().get(x).getStop().IsInFreeZone())
            {
              ++count;
            }
          }

          ((OnBoardStopsBySuburb)this.suburbGroups.get(i)).setftzStopCount(count);
        }

        // Builds a Range for each run of consecutive free-zone stops within one group; runs never
        // cross a group boundary.
        int start = 0;
        int count = 0;
        ArrayList ranges = new ArrayList();

        int i;
        // For each group, start is the index of the first stop after the last non-free stop, and
        // count is the length of the run since then.
        for(i = 0; i < this.suburbGroups.size(); ++i)
        {
          start = 0;
          count = 0;

          for(int x = 0; x < ((OnBoardStopsBySuburb)this.suburbGroups.get(i)).getStops().size(); ++x)
          {
            if(((OnBoardStopsBySuburb)this.suburbGroups.get(i)).getStops().get(x).getStop().IsInFreeZone())
            {
              ++count;
            }
            else
            {
              // A non-free stop closes the current run, even an empty one, and the next run starts
              // after it. For stops F, F, N, F, F, F this adds a run of 2 at index 0, then start
              // becomes 3.
              ranges.add(new Range(i, start, count));
              start = x + 1;
              count = 0;
            }
                }

                // Closes the run that reaches the end of the group; in the example above this adds
                // a run of 3 at index 3. Each Range is built from the group index, the first stop
                // index and the run length.
                ranges.add(new Range(i, start, count));
              }

              // Drops runs shorter than three stops, including the zero-length runs added between
              // adjacent non-free stops.
              for(i = 0; i < ranges.size(); ++i)
              {
                if(((Range)ranges.get(i)).lenght < 3)
                {
                  // Removing a range shifts the next one into slot i, so i is stepped back to
                  // examine it.
                  ranges.remove(i);
                  --i;
                }
              }

              // Mark each free tram zone run with start, middle and end images
              for(i = 0; i < ranges.size(); ++i)
              {
                // The run length decides how many start, middle and end triplets are drawn and
                // where. Lengths outside 3 to 20 match no case and get no images.
                count = ((Range)ranges.get(i)).lenght;
                int suburb = ((Range)ranges.get(i)).suburbIndex;
                int pos = ((Range)ranges.get(i)).location;
                // Triplets are separated by one unmarked stop. Lengths 3 and 4 get one triplet at
                // offset 0; 5 and 6 one at offset 1; 7 and 8 two at 0 and 4; 9 and 10 two at 1 and
                // 5; 11 to 13 three at 0, 4 and 8; 14 three at 1, 5 and 9; 15 and 16 four at 0, 4,
                // 8 and 12; 17 and 18 four at 1, 5, 9 and 13; 19 and 20 five from 0 to 16. Stops
                // left out keep any image id set earlier, since nothing here clears it.
                switch(count)
                {
                  // A run of 3 is fully covered; in a run of 4 (next case) the last stop stays
                  // unmarked.
                  case 3:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  case 4:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  // Offset 1 centres the triplet in a run of 5; in a run of 6 the last two stops
                  // stay unmarked.
                  case 5:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 3).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  case 6:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 3).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  // Two triplets with one unmarked stop between them, at stops 0 to 2 and 4 to 6,
                  // cover a run of 7 completely.
                  case 7:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 4).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  case 8:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 4).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  // In a run of 9, stops 1 to 3 and 5 to 7 are marked, leaving stops 0, 4 and 8
                  // unmarked.
                  case 9:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 3).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 7).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  case 10:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 3).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 7).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  // In a run of 11, triplets at 0 to 2, 4 to 6 and 8 to 10 cover everything except
                  // stops 3 and 7.
                  case 11:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 4).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 8).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 9).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 10).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  case 12:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 4).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 8).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 9).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 10).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  case 13:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 4).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 8).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 9).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 10).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  // In a run of 14, triplets at 1 to 3, 5 to 7 and 9 to 11 leave stops 0, 4, 8, 12
                  // and 13 unmarked.
                  case 14:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 3).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 7).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 9).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 10).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 11).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  // In a run of 15, four triplets at 0 to 2, 4 to 6, 8 to 10 and 12 to 14 cover
                  // the run apart from the three gaps.
                  case 15:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 4).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 8).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 9).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 10).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 12).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 13).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 14).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  case 16:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 4).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 8).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 9).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 10).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 12).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 13).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 14).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  // In a run of 17, four triplets shifted by one, at 1 to 3 through 13 to 15,
                  // leave stops 0 and 16 unmarked along with the gaps.
                  case 17:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 3).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 7).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 9).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 10).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 11).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 13).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 14).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 15).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  case 18:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 3).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 7).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 9).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 10).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 11).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 13).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 14).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 15).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  // In a run of 19, five triplets at 0 to 2 through 16 to 18 cover the run except
                  // the gaps at 3, 7, 11 and 15.
                  case 19:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 4).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 8).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 9).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 10).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 12).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 13).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 14).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 16).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 17).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 18).getStop().setFtzImageId(DrawableIds.ftz_end);
                    break;
                  // A run of 20 gets the same five triplets as a run of 19, which leaves stop 19
                  // unmarked.
                  case 20:
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 1).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 2).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 4).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 5).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 6).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 8).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 9).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 10).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 12).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 13).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 14).getStop().setFtzImageId(DrawableIds.ftz_end);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 16).getStop().setFtzImageId(DrawableIds.ftz_start);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 17).getStop().setFtzImageId(DrawableIds.ftz_middle);
                    ((OnBoardStopsBySuburb)this.suburbGroups.get(suburb)).getStops().get(pos + 18).getStop().setFtzImageId(DrawableIds.ftz_end);
                }

        }

    }

    /**
     * Rebuilds the stop markers from scratch and reframes the camera. Until onMapReady has set
     * googleMap it only sets the header; onMapReady then draws the predictions.
     */
    public void refreshMap() {
        TextView txtHeader = (TextView)findViewById(ViewIds.route_header);
        txtHeader.setText(this.buildRouteTitle());
        if (googleMap == null) {
            return;
        }
        // clear removes every marker, including an arrival marker drawn earlier, so
        // showPredictions draws that again afterwards.
        googleMap.clear();
        // A new manager per refresh, holding only the markers drawn now; it is given the main
        // activity instance as its context.
        stopMarkers = new StopMarkerManager(TramTrackerMainActivity.instance, googleMap);
        stopMarkers.showPredictions(predictions);
        this.fitMapToStops();
    }

    /**
     * Takes a new set of predictions: it replaces the list, rebuilds the suburb groups and the
     * adapter, redraws the map and restores the selection. onMapReady and the refresh button also
     * call it with the current list, so it has to cope with running more than once on the same
     * data.
     */
    public void showPredictions(ArrayList predictions) {
        this.predictions = predictions;
        // A null list throws here, during grouping, before the adapter is touched.
        this.groupStopsBySuburb();
        adapter = new OnBoardStopsAdapter2(activity, this.predictions, route);
        stopList.setAdapter(adapter);
        expandAllGroups();
        this.refreshMap();
        // Restores the selection held in the static fields, which may have been set by an earlier
        // instance.
        stopList.setSelectedGroup(selectedGroup);
        stopList.setSelectedChild(selectedGroup, selectedChild, true);

        try {
        // Picks the last prediction whose stop number equals stopNumber; with no match,
        // selectedStopIndex keeps its earlier value.
        for (int i=0;i<predictions.size();i++){
          PredictedArrivalTime stopPredictions = (PredictedArrivalTime) predictions.get(i);
          if (stopPredictions.getStop().getStopNumber().equals(stopNumber)){
            selectedStopIndex = i;
          }

        }

        // Draws the arrival marker for the chosen stop only. If selectedStopIndex is out of range,
        // or a map call throws because googleMap is still null, the catch ends the method.
        // onMapReady calls showPredictions again once the map exists.
        ArrivalMapManager amm = new ArrivalMapManager(this, googleMap);
        ArrayList arrivalTimes = new ArrayList();
        arrivalTimes.add((PredictedArrivalTime)predictions.get(selectedStopIndex));

        amm.showArrivalTimes(arrivalTimes, false);
        // Both layers share the map, which keeps one tap listener: each tap goes to the layer
        // that drew the marker.
        final StopMarkerManager stops = stopMarkers;
        // arrivalTimes holds only the chosen stop's prediction, so only a marker tagged with that
        // object goes to the arrival layer; all other taps go to the stop markers.
        googleMap.setOnMarkerClickListener(marker -> arrivalTimes.contains(marker.getTag()) ? amm.onMarkerClick(marker) : stops.onMarkerClick(marker));
        // Both layers are told when the camera stops moving, through the local copy of the stop
        // manager that this call's refreshMap created.
        googleMap.setOnCameraIdleListener(() -> { stops.onCameraIdle(); amm.onCameraIdle(); });
      } catch (Exception e){
          e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the main activity's screen stack; super is not called, so the default
        // finish does not run here.
        TramTrackerMainActivity.getInstance().popScreen();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the views found by id. Both toggles go to
        // toggleMapView, which picks the direction from listMode.
        ToggleButton listToggle = (ToggleButton)findViewById(ViewIds.list_toggle);
        ToggleButton mapToggle = (ToggleButton)findViewById(ViewIds.map_toggle);
        if(v == listToggle || v == mapToggle) {
            toggleMapView();
        } else if (v == findViewById(ViewIds.refresh_button)) {
            // Redraws the stop markers and the selected stop's arrival marker.
            showPredictions(predictions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the views and starts the map and location setup; trip data is loaded later, in
        // onStart.
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(LayoutIds.schedule_departure);
        Bundle mapViewBundle = null;
        if(savedInstanceState != null) {
            // Same key that onSaveInstanceState writes, so the MapView gets its own saved state
            // back.
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }

        this.listMode = true;
        this.viewFlipper = (ViewFlipper)findViewById(ViewIds.view_flipper);
        ToggleButton listToggle = (ToggleButton)findViewById(ViewIds.list_toggle);
        listToggle.setOnClickListener(this);
        ToggleButton mapToggle = (ToggleButton)findViewById(ViewIds.map_toggle);
        mapToggle.setOnClickListener(this);
        Button refreshButton = (Button)findViewById(ViewIds.refresh_button);
        // Hidden at first because the list page is shown first.
        refreshButton.setVisibility(View.INVISIBLE);
        refreshButton.setOnClickListener(this);
        this.stopList = (ExpandableListView)findViewById(ViewIds.stop_list);
        this.stopList.addHeaderView(this.createListHeaderView());
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Drawable image = getResources().getDrawable(DrawableIds.group_indicator);
        this.stopList.setGroupIndicator(image);
        this.stopList.setChildIndicator(null);
        // Places the group indicator in the rightmost 30 dp; at 1080 px wide and density 3 that is
        // 990 to 1080.
        this.stopList.setIndicatorBoundsRelative(display.getWidth() - dpToPx(30.0f), display.getWidth());
        mapView = (MapView)findViewById(ViewIds.map_view);
        // MapView needs the activity's lifecycle calls forwarded: onCreate here, and the others in
        // the matching callbacks below.
        mapView.onCreate(mapViewBundle);
        // The map is delivered later through onMapReady.
        mapView.getMapAsync(this);
        // Permission is checked before the location client exists. moveToLastLocation tests the
        // client for null, so it does nothing until the next line has run.
        checkLocationPermission();
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        this.selectedIndex = -1;
        // The banner is shown or hidden according to the ads setting read through the main
        // activity.
        BannerHelper.showBanner((AppCompatActivity) activity, ViewIds.banner_container, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.checkLocationPermission();
        this.updateMyLocationLayer();
        this.moveToLastLocation();
        if (this.predictions != null) {
            showPredictions(this.predictions);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Recentres only when lastLatLng is set; the MapView is resumed either way.
        if (lastLatLng != null){
            moveToLastLocation();
        }
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
        // Each onStart rereads the extras and starts a new TripScheduleTask, so coming back to the
        // activity reloads the trip. The intent must carry these extras; if it has none, getExtras
        // returns null and this line throws.
        route = activity.getIntent().getExtras().getParcelable("route_info");
        tripId = activity.getIntent().getExtras().getInt("trip_id");
        tripTime = activity.getIntent().getExtras().getLong("trip_time");
        tripLoader = new TripScheduleTask(activity, getApplicationContext(), tripId, tripTime);
        // Runs on the thread pool executor with no arguments, so it can run in parallel with other
        // AsyncTasks.
        tripLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    protected void onPause() {
        // The MapView is paused, stopped and destroyed before the activity, the reverse of the
        // start order in onStart.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a bundle already stored under the key or creates one, so the MapView writes its
        // state into the bundle that onCreate reads back.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }
}
