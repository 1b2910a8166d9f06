/*
 * Turns location updates into stop-list scrolling on the on-board screen. Each fix in
 * onLocationChanged passes a chain of gates: permissions, a first-fix skip, the layover flag,
 * accuracy, city stops and distance to the starting stop. The fix is then matched to a pair of
 * consecutive stops in the shared prediction result. Bearing geometry estimates how far along that
 * pair the tram is, which sets offset, the seconds ahead of or behind the prediction. Scrolling is
 * posted to two handlers: scrollToNextStop right away, and scrollToJumpStop ten seconds after
 * reaching a stop. Provider callbacks forward messages to the main activity's message handler.
 */
package app.tasks;

import android.Manifest;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garlenix.tramtracker.objects.DistanceTravelled;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.PredictedTimeResult;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.OnBoardActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import permissions.PermissionChecker;
import registry.PredictedTimeResultSingleton;

public class LocationTracker implements LocationListener {

    /**
     * Only assigned when null, by the first fix that gets past the permission check; that fix is
     * then dropped, and every later fix goes on because this is non-null.
     */
    Location lastLocation = null;
    /**
     * Used to look up the last known GPS location.
     */
    LocationManager locationManager = null;
    /**
     * Cleared once currentArrival and nextArrival have been seeded from the shared result, so the
     * seeding in onLocationChanged runs at most once per tracker.
     */
    boolean firstFix = true;
    /**
     * Receives the scrollToStop calls and is the context for the permission checks and requests.
     */
    OnBoardActivity activity;
    /**
     * apx seconds that we are ahead or behind from GPS driven real time
     */
    int offset;
    /**
     * arrival at the stop the tram is at, and the next arrival
     */
    PredictedArrivalTime currentArrival, nextArrival;
    /**
     * index in the array to which the tram will jump after 10 seconds of arrival
     * at previous now stop, and index of the next stop
     */
    short jumpStopIndex, nextStopIndex;
    /**
     * Overwritten at each exit point of onLocationChanged with where processing stopped, and reset
     * to an empty string after a fix that reaches the final scroll.
     */
    String statusMessage;
    /**
     * Created in a field initializer with no Looper argument, so posted runnables run on the
     * looper of the thread that constructed this tracker.
     */
    private Handler uiHandler = new Handler();
    /**
     * Posted on uiHandler and runs on the thread that created the handler. currentArrival and
     * offset are kept for the next fix.
     */
    private Runnable scrollToNextStop = new Runnable() {

        @Override
        public void run() {
            // nextStopIndex is read when the runnable runs, not when it is posted, so a change
            // made between posting and running decides the stop scrolled to.
            activity.scrollToStop(
                    nextStopIndex);
        }
    };
    /**
     * Holds the ten-second delayed posts of scrollToJumpStop; each arrival handled in
     * onLocationChanged adds another post, and none is removed here.
     */
    private Handler delayHandler = new Handler();

    // a task to scroll to jump index, this runnable will be scheduled to run
    // when tram reaches the stop where it is now, after ten seconds this should
    // jump to the next stop
    private Runnable scrollToJumpStop = new Runnable() {

        @Override
        public void run() {
            activity.scrollToStop(
                    jumpStopIndex);
            // Clearing currentArrival lets the next stop reached take the currentArrival == null
            // branch as a fresh arrival, and zeroing offset stops the old shift from being added
            // to the next fix's offsetPat.
            currentArrival = null;
            offset = 0;
        }
    };

    /**
     * Reference of prediction result which is being updated, data used with
     * various calculations
     */
    PredictedTimeResult predictedResult;

    /**
     * Only stores references; the manager is read solely by getBestLocation to look up the last
     * GPS fix.
     */
    public LocationTracker(OnBoardActivity activity, LocationManager manager) {
        this.activity = activity;
        locationManager = manager;
    }

    /**
     * Compute the bearing between two location points, in degrees
     */
    private double bearing(Location src, Location dest) {
        // Initial great-circle bearing (forward azimuth): latitudes and the longitude difference
        // are converted to radians first.
        double srcLat = src.getLatitude() * Math.PI / 180;
        double destLat = dest.getLatitude() * Math.PI / 180;
        double deltaLon = (dest.getLongitude() - src.getLongitude()) * Math.PI / 180;
        double y = Math.sin(deltaLon) * Math.cos(destLat);
        double x = Math.cos(srcLat) * Math.sin(destLat) - Math.sin(srcLat) * Math.cos(destLat)
                * Math.cos(deltaLon);

        // atan2 gives a result in [-180, 180] degrees, 0 being north and east positive; for
        // example a destination due east along the equator gives y = sin(dLon), x = 0 and so 90.
        // Callers subtract two of these, so differences can reach 360.
        return Math.atan2(y, x) * 180 / Math.PI + 0;
    }

    /**
     * Computes the distance between two stops and how far along that distance
     * the current location lies. The travelled distance is -1 when the
     * location is not between the two stops.
     *
     * @param start
     * @param end
     * @param currentLocation
     * @return travelled dist
     */
    private DistanceTravelled computeTravelledDistance(Stop start, Stop end,
                                                       Location currentLocation) {

        // totalDistance is always filled; travelledDistance is either the distance along the
        // segment or -1.
        DistanceTravelled distanceTraveled = new DistanceTravelled();
        Location startLoc = new Location("");
        Location endLoc = new Location("");
        // Stops hold coordinates as integer millionths of a degree, so -37800000 becomes -37.8.
        startLoc.setLatitude(start.getLatitudeE6() / 1E6);
        startLoc.setLongitude(start.getLongitudeE6() / 1E6);

        endLoc.setLatitude(end.getLatitudeE6() / 1E6);
        endLoc.setLongitude(end.getLongitudeE6() / 1E6);
        // Straight-line metres between the two stops, from Location.distanceTo, not the distance
        // along the track.
        distanceTraveled.totalDistance = startLoc.distanceTo(endLoc);

        // see whether currentlocation is within boundary of two locations
        if (!isLocationBetweenStops(currentLocation, startLoc, endLoc)) {
            distanceTraveled.travelledDistance = -1;
            return distanceTraveled;
        }

        double bearingStartToEnd = bearing(startLoc, endLoc);
        double bearingStartTolastLocation = bearing(startLoc, currentLocation);
        // The angle is not folded into 0..180, which does not matter because only its sine is used
        // below and sin² is the same for θ and 360-θ.
        double angleInRadians = Math.toRadians(Math.abs(bearingStartTolastLocation
                - bearingStartToEnd));
        double leastNormaldistance = startLoc.distanceTo(currentLocation);
        // Perpendicular offset of the location from the stop-to-stop line.
        double sidewaysDistance = leastNormaldistance
                * Math.sin(angleInRadians);
        // Pythagoras gives the projection onto the line, d·|cos θ|: at 100 m from the start and
        // 30° off the line, sideways is 50 m and travelled is sqrt(10000 - 2500) ≈ 86.6 m.
        distanceTraveled.travelledDistance = (float) Math.sqrt(Math.pow(
                leastNormaldistance, 2)
                - Math.pow(sidewaysDistance, 2));

        Log.d("", "travelledDistance = " + distanceTraveled.travelledDistance);
        return distanceTraveled;
    }

    /**
     * Returns the last known GPS fix when there is one and its timestamp is later than the
     * incoming update's. Otherwise it returns the update itself. getLastKnownLocation is queried
     * separately for the test and for the return value.
     */
    private Location getBestLocation(Location newLocation) {
        // getTime is wall-clock milliseconds, so on a tie the incoming update is kept.
        if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null
                && locationManager.getLastKnownLocation(
                LocationManager.GPS_PROVIDER).getTime() > newLocation.getTime()) {
            return locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            return newLocation;
        }
    }

    /**
     * Walks consecutive pairs of entries from the starting index and stops at the first pair whose
     * band contains the location. It returns the first stop of the pair when within 20 m of it,
     * else the second. Pairs end at (size-2, size-1). It
     * returns null when there is no result or no pair matches.
     */
    private PredictedArrivalTime findNextStop(Location newLocation) {

        // Reads the result cached by onLocationChanged, not the singleton directly, so it sees
        // whatever was stored on the latest fix.
        if (this.predictedResult != null) {
            // A starting index of -1 is treated as 0, the same rule used in onLocationChanged.
            int startingIndex = this.predictedResult.getStartingIndex() == -1
                    ? 0
                    : this.predictedResult.getStartingIndex();
            PredictedArrivalTime arrivalTime1, arrivalTime2 = null;
            // check from all locations in the list and see which location is most
            // near
            for (int i = startingIndex; i < this.predictedResult
                    .getAlPredictedArrivalTime().size() - 1; i++) {

                arrivalTime1 = this.predictedResult.getAlPredictedArrivalTime()
                        .get(i);
                arrivalTime2 = this.predictedResult.getAlPredictedArrivalTime()
                        .get(i + 1);

                // Pairs where either entry lacks an arrival time are skipped, so only stops that
                // carry a prediction can be matched.
                if (arrivalTime1 == null || arrivalTime2 == null
                        || arrivalTime1.getArrivalTime() == null
                        || arrivalTime2.getArrivalTime() == null)
                    continue;

                Stop stop = arrivalTime1.getStop();
                Location stop1Location = new Location("");
                stop1Location.setLatitude(stop.getLatitudeE6() / 1E6);
                stop1Location.setLongitude(stop.getLongitudeE6() / 1E6);

                Stop nextStop = arrivalTime2.getStop();
                Location stop2Location = new Location("");
                stop2Location.setLatitude(nextStop.getLatitudeE6() / 1E6);
                stop2Location.setLongitude(nextStop.getLongitudeE6() / 1E6);

                if (isLocationBetweenStops(newLocation, stop1Location,
                        stop2Location)) {
                    // A fix within 20 m of the first stop counts as still at that stop; for
                    // example at 15 m the first entry is returned, and at 25 m the second, the
                    // stop ahead.
                    if (stop1Location.distanceTo(newLocation) <= 20) {
                        this.statusMessage = "getNextStopNearLocation located, Name = "
                                + stop.getStopName();
                        Log.w("getNextStopNearLocation",
                                this.statusMessage);
                        return arrivalTime1;
                    } else {
                        this.statusMessage = "getNextStopNearLocation located, Name = "
                                + nextStop.getStopName();
                        Log.w("getNextStopNearLocation",
                                this.statusMessage);

                        return arrivalTime2;
                    }

                } else {
                    this.statusMessage = "not located between two locations";
                }
            }
        } else {
            this.statusMessage = "result null";
            Log.w("getNextStopNearLocation", "result null");
        }
        this.statusMessage = "getNextStopNearLocation not located";
        Log.w("getNextStopNearLocation",
                "getNextStopNearLocation not located");
        return null;
    }

    /**
     * True when the location lies in the band between the two perpendiculars through the stops: at
     * each stop, the angle between the direction to the other stop and the direction to the
     * location must be at most 90°. Sideways distance is not bounded, so a point far off to the
     * side still passes.
     */
    private boolean isLocationBetweenStops(Location newLocation,
                                           Location stop1Location, Location stop2Location) {

        // A location exactly on a stop is accepted first, because bearing to the same point is
        // atan2(0, 0) = 0 and would give a meaningless angle.
        if (newLocation.distanceTo(stop1Location) == 0
                || newLocation.distanceTo(stop2Location) == 0)
            return true;
        double bearingOfTwoStops = bearing(stop1Location, stop2Location);
        double currentLocationWithFirstStopBearing = bearing(stop1Location,
                newLocation);
        double firstStopAngle = Math.abs(currentLocationWithFirstStopBearing
                - bearingOfTwoStops);
        // Folds the difference into 0..180; for example a segment bearing of 170 and a location
        // bearing of -175 differ by 345, which folds to 15 and passes.
        if (firstStopAngle > 180)
            firstStopAngle = 360 - firstStopAngle;
        if (firstStopAngle > 90)
            return false;

        // The same test from the second stop looking back, which rules out points beyond it.
        double inverseBearingOfTwoStops = bearing(stop2Location, stop1Location);
        double currentLocationWithInverseBearingOfSecondStop = bearing(
                stop2Location, newLocation);
        double secondStopAngle = Math.abs(currentLocationWithInverseBearingOfSecondStop
                - inverseBearingOfTwoStops);
        if (secondStopAngle > 180)
            secondStopAngle = 360 - secondStopAngle;
        if (secondStopAngle > 90)
            return false;
        Log.d("MyTramLocationListener", "isLocationBetweenTwoLocations");
        return true;
    }

    /**
     * Estimates seconds left to nextPat as the time until its predicted arrival scaled by the
     * share of the stop-to-stop distance still ahead. For example, stops 400 m apart with 100 m
     * travelled leave 0.75, and an arrival 120 s away gives 90. Returns 0 when it cannot estimate.
     */
    private int secondsToNextStop(Location newLocation,
                                  PredictedArrivalTime nextPat) {

        this.statusMessage = "secondsToNextStopWithLocation";

        Stop nextStop = nextPat.getStop();
        if (nextStop == null) {
            return 0;
        }
        // indexOf uses equals; one less is the previous entry, so an entry at index 0 gives -1 and
        // one not in the list gives -2, both returning 0 below.
        int indexOfNextStopInList = this.predictedResult
                .getAlPredictedArrivalTime().indexOf(nextPat) - 1;
        if (indexOfNextStopInList < 0) {
            return 0;
        }
        Stop prevStop = this.predictedResult.getAlPredictedArrivalTime()
                .get(indexOfNextStopInList).getStop();

        this.statusMessage = "previous trackerid = " + prevStop.getTrackerID()
                + " ,next trackerid = " + nextStop.getTrackerID();

        int secondsToGo = 0;
        DistanceTravelled distanceTraveled = computeTravelledDistance(
                prevStop, nextStop, newLocation);
        float distance = distanceTraveled.totalDistance;

        // Tests the total distance only; when the location is outside the band travelledDistance
        // is -1 and the fraction comes out slightly above 1.
        if (distance == -1 || distance == 0)
            return 0;
        double fractionThatIsLeft = (distance - distanceTraveled.travelledDistance)
                / distance;
        // Negative when the predicted arrival is already past, which makes secondsToGo negative
        // too.
        long timeInSeconds = (nextPat.getArrivalTime().getTime() - new Date()
                .getTime()) / 1000;
        secondsToGo = (int) (timeInSeconds * fractionThatIsLeft);
        Log.d("", "secondsToGo = " + secondsToGo);
        this.statusMessage = "secondsToGo = " + secondsToGo;

        return secondsToGo;
    }

    /**
     * The text travels in a Bundle under the key "error" and is handled on the main activity's
     * message handler's own thread, so this can be called from any callback. It needs
     * getInstance() to be non-null.
     */
    public void showError(String error) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        msg.setData(bundle);
        TramTrackerMainActivity.getInstance().messageHandler.sendMessage(msg);
    }

    @Override
    public void onLocationChanged(Location location) {

        // Any exception in the processing below is caught, so a single bad fix ends only that
        // call.
        try {
            // Seeds currentArrival and nextArrival from the entries at the starting index and the
            // one after it, only on the first fix where a result exists and both are still null. A
            // list too short for startingIndex+1 throws here and ends in the catch.
            if (PredictedTimeResultSingleton.getResult() != null
                    && currentArrival == null
                    && nextArrival == null
                    && firstFix) {
                // pre processing
                short startingIndex = PredictedTimeResultSingleton.getResult()
                        .getStartingIndex();
                startingIndex = startingIndex == -1 ? 0 : startingIndex;
                // initialize
                currentArrival = PredictedTimeResultSingleton.getResult()
                        .getAlPredictedArrivalTime()
                        .get(startingIndex);
                nextArrival = PredictedTimeResultSingleton.getResult()
                        .getAlPredictedArrivalTime()
                        .get(startingIndex + 1);
                firstFix = false;
            }

            // Runs after the seeding, so seeding can happen without permission. Missing either
            // fine or coarse location makes it request both with request code 2 through the parent
            // activity and drop this fix.
            if (!PermissionChecker.hasPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    || !PermissionChecker.hasPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionChecker.requestPermissions(activity.getParent(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
                return;
            }

            /*
             * This method gets called when there is a location update
             */
            Location newLocation = getBestLocation(location);

            // The first fix past the permission check is stored and not otherwise used.
            if (this.lastLocation == null) {
                this.lastLocation = newLocation;
                return;
            }
            // Refreshed from the singleton on every fix; if the singleton becomes null, the
            // previously cached result is kept.
            if (PredictedTimeResultSingleton.getResult() != null) {
                this.predictedResult = PredictedTimeResultSingleton.getResult();
            }
            if (this.predictedResult == null) {
                Log.w("onLocationChanged", "result = null");
                return;
            }

            // leave the layover once located between the first and second stop
            if (PredictedTimeResultSingleton.isAtLayover
                    && this.predictedResult.getStartingIndex() > 0) {
                // Always the first two list entries, whatever the starting index, because the
                // layover is taken to be at the route start.
                Stop firstStop = this.predictedResult
                        .getAlPredictedArrivalTime().get(0).getStop();
                Stop secondStop = this.predictedResult
                        .getAlPredictedArrivalTime().get(1).getStop();
                Location stop1Location = new Location("");
                stop1Location.setLatitude(firstStop.getLatitudeE6() / 1E6);
                stop1Location.setLongitude(firstStop.getLongitudeE6() / 1E6);

                Location stop2Location = new Location("");
                stop2Location.setLatitude(secondStop.getLatitudeE6() / 1E6);
                stop2Location.setLongitude(secondStop.getLongitudeE6() / 1E6);

                // The tram must be farther from the first stop than its length plus 50 m, so a 30
                // m stop needs more than 80 m, and must also lie in the band between the first two
                // stops.
                if (PredictedTimeResultSingleton.isAtLayover
                        && newLocation.distanceTo(stop1Location) > (this
                        .predictedResult.getAlPredictedArrivalTime()
                        .get(0).getStop().getLength() + 50)) {
                    if (isLocationBetweenStops(newLocation, stop1Location,
                            stop2Location)) {
                        this.statusMessage = "Located between first and second stop";
                        Log.w("onLocationchanged",
                                "Located between first and second stop");
                        // Clearing the shared flag lets this fix and later ones continue past the
                        // layover check below.
                        PredictedTimeResultSingleton.isAtLayover = false;
                    }
                }
            }

            // determine the accuracy level
            int accuracyLevel = newLocation.getAccuracy() <= 50 ? 1
                    : newLocation.getAccuracy() <= 150 ? 2
                    : newLocation.getAccuracy() <= 250 ? 3
                    : newLocation.getAccuracy() <= 500 ? 4 : 5;

            // while at a layover the location is not used
            if (PredictedTimeResultSingleton.isAtLayover) {
                // While at a layover every fix is dropped, whatever its accuracy.
                Log.w("onLocationchanged", "isAtLayover");
                return;
            } else if (newLocation.getAccuracy() >= 500) {
                // Fixes worse than 500 m stop here, so only accuracy levels 1 to 4 reach the code
                // below; a fix of exactly 500 m is level 4 but is still dropped.
                this.statusMessage = "newLocation.getAccuracy() >= 500";
                Log.w("onLocationchanged",
                        "newLocation.getAccuracy() >= 500");
                return;
            }

            PredictedArrivalTime pat = null;
            // if there is no result available then find next stop and
            // just scroll to that stop
            if (!PredictedTimeResultSingleton.isAvailable) {
                // Without available predictions no offset is tracked: the screen just scrolls to
                // the matched stop and the fix ends.
                pat = findNextStop(newLocation);
                if (pat == null) {
                    this.statusMessage = "Could not find the next stop value";
                    Log.w("onLocationchanged",
                            "Could not find the next stop value");
                    return;
                }
                // The cast to short assumes the list index fits in a short.
                nextStopIndex = (short) this.predictedResult
                        .getAlPredictedArrivalTime().indexOf(pat);
                this.uiHandler.post(scrollToNextStop);
                this.statusMessage = "!PredictedTimeResultSingleton.isAvailable, set next stop and scroll to it";
                Log.w("onLocationchanged",
                        "!PredictedTimeResultSingleton.isAvailable, set next stop and scroll to it");
                return;
            }

            // Stops an empty list from reaching the get(startingIndex) calls below.
            if (this.predictedResult.getAlPredictedArrivalTime().size() == 0) {
                this.statusMessage = "empty result";
                Log.w("onLocationchanged", "empty result");
                return;
            }

            int startingIndex = 0;
            startingIndex = this.predictedResult.getStartingIndex() == -1 ? 0
                    : this.predictedResult.getStartingIndex();
            // When the starting stop is a city stop, every fix is dropped.
            if (this.predictedResult.getAlPredictedArrivalTime()
                    .get(startingIndex).getStop().isCityStop()) {
                this.statusMessage = "isCityStop() = "
                        + this.predictedResult.getAlPredictedArrivalTime()
                        .get(startingIndex).getStop().getStopName();
                Log.w("onLocationchanged", this.statusMessage);
                return;
            } else {
                Location nextStopLocation = new Location("");
                // nextArrival is replaced by the starting-index entry on each fix, overriding the
                // value seeded on the first fix.
                nextArrival = this.predictedResult.getAlPredictedArrivalTime()
                        .get(startingIndex);
                if (nextArrival != null) {
                    nextStopLocation.setLatitude(nextArrival.getStop()
                            .getLatitudeE6() / 1E6);
                    nextStopLocation.setLongitude(nextArrival.getStop()
                            .getLongitudeE6() / 1E6);
                    float distance = newLocation
                            .distanceTo(nextStopLocation);
                    // A fix more than 500 m from the starting stop is dropped; for example one 650
                    // m away ends here.
                    if (distance > 500) {
                        this.statusMessage = "newLocation too far from next stop = "
                                + distance + " > 500";
                        Log.w("onLocationchanged", this.statusMessage);
                        return;
                    }
                }
            }

            // we need to find the next stop in case we haven't yet
            pat = findNextStop(newLocation);
            // No stop pair holds the location, so nothing is scrolled.
            if (pat == null) {
                this.statusMessage = "pat == null";
                Log.w("onLocationchanged", this.statusMessage);
                return;
            }

            this.statusMessage = "next stop set as = "
                    + pat.getStop().getStopName();
            Log.w("onLocationchanged", this.statusMessage);

            // seconds until the predicted arrival at the next stop, shifted by
            // the current offset
            Date currentTime = new Date();
            // Seconds until the predicted arrival at pat, plus the offset left by the previous
            // fix; for example 90 s to go with offset -20 gives 70.
            long offsetPat = (pat.getArrivalTime().getTime() - currentTime
                    .getTime())
                    / 1000 + offset;

            Log.w("onLocationChanged", "offsetPredictedArrivalTime = "
                    + offsetPat);

            // Discards the fix when the shifted time is more than a minute either way and pat is
            // over one entry past the starting index; with starting index 3, pat at 5 and
            // offsetPat 75 the fix is dropped, but pat at 4 is kept.
            if (Math.abs(offsetPat) > 60
                    && this.predictedResult.getAlPredictedArrivalTime()
                    .indexOf(pat) > startingIndex + 1) {
                Log.w("onLocationchanged", "time to pat > 60 && pat index is more than 2 away");
                this.statusMessage = "Discarding location due to impossible travel times.";
                return;
            }

            // let's find out who is ahead or behind the gps schedule
            int secondsToGo = secondsToNextStop(newLocation, pat);

            // Uses the raw time to arrival, without offset, so the new offset does not build on
            // the old one.
            long timeInSeconds = (pat.getArrivalTime().getTime() - currentTime
                    .getTime()) / 1000;
            timeInSeconds -= secondsToGo;
            // Seconds already spent since the previous stop by this estimate: an arrival 120 s
            // away with 90 s still to go gives 30, and offset becomes -30. When secondsToNextStop
            // returns 0, offset is minus the whole time to arrival.
            int secondsPastPreviousStop = (int) timeInSeconds;
            Log.w("onLocationChanged", "secondsToNextStop = " + secondsToGo);
            Log.w("onLocationChanged",
                    "secondsPastPreviousStop = " + secondsPastPreviousStop);

            offset = secondsPastPreviousStop * -1;
            Log.w("onLocationChanged", "offset = " + offset);

            // Level 3 or better means accuracy of 250 m or less.
            if (accuracyLevel <= 3 && !pat.getStop().isCityStop()) {
                // we are fairly accurate and not in the city
                this.statusMessage = "accurate and not in the city";
                Log.w("onLocationChanged", "accurate and not in the city");
                Location tempLocation = new Location("");
                tempLocation.setLatitude(pat.getStop().getLatitudeE6() / 1E6);
                tempLocation.setLongitude(pat.getStop().getLongitudeE6() / 1E6);

                // The arrival radius is the stop length, but never less than 20 m.
                int distanceInMeters = pat.getStop().getLength() > 20 ? pat
                        .getStop().getLength() : 20;
                // offsetPat has no lower bound, so any negative value passes. getSpeed is in
                // metres per second and is 0 when the fix carries no speed.
                if (offsetPat <= 2 * 60 // less then 2 min
                        && tempLocation.distanceTo(newLocation) <= distanceInMeters // within the stop length, at least 20 meters
                        && newLocation.getSpeed() < 40) {
                    // closer then 20 meters or length of the stop from last
                    // meta stop
                    if (currentArrival == null) {
                        // First arrival since the last jump: remember the stop and schedule the
                        // scroll to the entry after it for ten seconds later. Control then falls
                        // through to scroll to pat right away.
                        currentArrival = pat;
                        jumpStopIndex = (short) this.predictedResult
                                .getAlPredictedArrivalTime().indexOf(pat);
                        // Clamped to the last index, so in a list of 10 an arrival at index 9
                        // keeps jumpStopIndex at 9.
                        jumpStopIndex = (short) ((jumpStopIndex + 1 < this.predictedResult
                                .getAlPredictedArrivalTime().size()) ? (jumpStopIndex + 1)
                                : jumpStopIndex);
                        delayHandler.postDelayed(scrollToJumpStop, 10l * 1000l);
                        this.statusMessage = "now stop = "
                                + pat.getStop().getStopName()
                                + " jumping to "
                                + this.predictedResult
                                .getAlPredictedArrivalTime()
                                .get(jumpStopIndex).getStop()
                                .getStopName();
                        Log.w("onLocationchanged", this.statusMessage);
                        // if atstop != nextstop then scroll to atstop after a
                        // state changes for 10 seconds on the same stop.
                    } else if (currentArrival.getStop().getTrackerID() != pat
                            .getStop().getTrackerID()) {
                        // jump to the next stop after 10 seconds
                        currentArrival = pat;
                        // A different stop from the one already held as current: it is treated as
                        // a new arrival and scheduled the same way.
                        jumpStopIndex = (short) this.predictedResult
                                .getAlPredictedArrivalTime().indexOf(pat);
                        jumpStopIndex = (short) ((jumpStopIndex + 1 < this.predictedResult
                                .getAlPredictedArrivalTime().size()) ? (jumpStopIndex + 1)
                                : jumpStopIndex);
                        delayHandler.postDelayed(scrollToJumpStop, 10l * 1000l);
                        this.statusMessage = "now stop = "
                                + pat.getStop().getStopName()
                                + " jumping to "
                                + this.predictedResult
                                .getAlPredictedArrivalTime()
                                .get(jumpStopIndex).getStop()
                                .getStopName();
                        Log.w("onLocationchanged", this.statusMessage);
                    } else if (currentArrival.getStop().getTrackerID() == pat
                            .getStop().getTrackerID()) {
                        // Still at the held stop: nothing new is scheduled, and the fix falls
                        // through to scroll to pat.
                        this.statusMessage = "AtStop == NextStop";
                        Log.w("", this.statusMessage);
                    }
                } else if (currentArrival == null
                        || currentArrival.getStop().getTrackerID() == pat
                        .getStop().getTrackerID()) {
                    // move to that stop but don't schedule the stop after 10 seconds
                    // should already be on it
                    // just in case let's move to that stop
                } else {
                    // are we at the stop but no longer close enough to it
                    // so it cannot be the next stop? skip it and move to
                    // following stop!
                    currentArrival = null;
                    // The tram was at a different stop but is not close enough to pat to be
                    // arriving, so pat is taken as passed and the following entry is used instead.
                    // When pat is the last entry, the branch below is skipped and the final scroll
                    // goes to pat itself.
                    short indexOfNextPat = (short) (this.predictedResult
                            .getAlPredictedArrivalTime().indexOf(pat) + 1);
                    if (indexOfNextPat < this.predictedResult
                            .getAlPredictedArrivalTime().size()) {
                        // The old offset belongs to the skipped stop, so it is zeroed.
                        offset = 0;
                        pat = this.predictedResult
                                .getAlPredictedArrivalTime().get(
                                        indexOfNextPat);
                        this.statusMessage = "are we at the stop but no longer close enough for next? skip a stop to set next";
                        Log.w("onLocationchanged", this.statusMessage);
                        if (indexOfNextPat < this.predictedResult
                                .getAlPredictedArrivalTime().size())
                            nextStopIndex = indexOfNextPat;
                        // Returns before the final scroll so nextStopIndex is not replaced,
                        // leaving statusMessage set.
                        this.uiHandler.post(scrollToNextStop);
                        return;
                    }
                }
            }

            this.statusMessage = "Move to stop nextPat = "
                    + pat.getStop().getStopName();
            Log.w("onLocationChanged", this.statusMessage);
            // Posted immediately; for a new arrival this shows the stop reached, and the delayed
            // jump moves on ten seconds later.
            nextStopIndex = (short) this.predictedResult
                    .getAlPredictedArrivalTime().indexOf(pat);
            this.uiHandler.post(scrollToNextStop);

            // An empty message marks a fix that went through the whole chain.
            this.statusMessage = "";
        } catch (Exception e) {
            // The trace is printed, then each stack frame is written to a file on external storage
            // in raw and labelled form. FileWriter without append replaces the file each time, so
            // only the latest failure is kept.
            e.printStackTrace();
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(
                        "/sdcard/ab.txt"));
                writer.write("Error starts");
                for (StackTraceElement stack : e.getStackTrace()) {
                    writer.append(stack.toString());
                    writer.append("\n");
                    writer.append("Translated : Class = "
                            + stack.getClassName() + " Method = "
                            + stack.getMethodName() + " Line number = "
                            + stack.getLineNumber());
                    writer.append("\n");
                }
                writer.flush();
                writer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the GPS provider being disabled produces a message.
        if (provider.equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
            showError("Please enable location functionality in the device and try again");
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Not filtered by provider, unlike the other two callbacks, so any provider becoming
        // enabled shows this text.
        showError("GPS available again.");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Maps the three provider states to messages for GPS only; any other status shows nothing.
        if (provider.equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
            if (status == LocationProvider.OUT_OF_SERVICE) {
                showError("tramTracker may be inaccurate because the GPS out of service.");
            } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                showError("tramTracker may be inaccurate because the GPS is temporarily unavailable.");
            } else if (status == LocationProvider.AVAILABLE) {
                showError("GPS available again.");
            }
        }
    }
}
