/*
 * Fetches a tram's predicted arrivals off the UI thread and merges them with the route's stop list
 * from the local database, then hands the result to the screen that started the task.
 * doInBackground calls the web service and fills in stop and route details. When route stops are
 * known, it inserts the stops before the first predicted one as entries without an arrival time
 * and records where predictions begin as the starting index. A non-empty merged result is
 * published to the shared singleton read by the location tracker. onPostExecute runs on the UI
 * thread, shows toasts for error states and passes the result on.
 */
package app.tasks;

import android.os.AsyncTask;

import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.PredictedTimeResult;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.MyTramActivity;
import com.garlenix.tramtracker.ui.OnBoardActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.DebugLog;
import com.garlenix.tramtracker.webserviceinteraction.TramTrackerApiProvider;
import com.garlenix.tramtracker.webserviceinteraction.WebServiceClient;

import java.util.ArrayList;

import app.favourites.TramTrackerDatabase;
import registry.PredictedTimeResultSingleton;
import app.favourites.RouteLookup;
import resources.StringIds;

@SuppressWarnings("unchecked")
public class TramPredictionTask extends AsyncTask<Void, Void, PredictedTimeResult> {
    TramTrackerDatabase predictionHelper;
    Tram tram;
    OnBoardActivity onBoardActivity;
    MyTramActivity myTramActivity;
    TramTrackerMainActivity mainActivity;
    /**
     * Set once the service call returns, even when the result is null; only the prediction-failed
     * toast reads it.
     */
    boolean resultFetched;
    WebServiceClient webService;
    ArrayList stops = new ArrayList();

    /**
     * Each constructor sets one activity, which picks both the database context in doInBackground
     * and the recipient in showResult.
     */
    public TramPredictionTask(OnBoardActivity onBoardActivity, Tram tram) {
        this.onBoardActivity = onBoardActivity;
        this.tram = tram;
        System.out.println("-- async task tram onboardActivity : " + tram);
    }

    public TramPredictionTask(MyTramActivity myTramActivity, Tram tram) {
        this.myTramActivity = myTramActivity;
        this.tram = tram;
        System.out.println("-- async task tram MyTramActivity : " + tram.getVehicleNumber());
    }

    @Override
    protected PredictedTimeResult doInBackground(Void... arg0) {
        PredictedTimeResult result;
        webService = TramTrackerApiProvider.getInstance();

        if (onBoardActivity != null) {
            predictionHelper = RouteLookup.getDatabase(onBoardActivity);
        } else if (myTramActivity != null) {
            predictionHelper = RouteLookup.getDatabase(myTramActivity);
        } else if (mainActivity != null) {
            predictionHelper = RouteLookup.getDatabase(mainActivity);
        }

        result = webService.getTramPredictions(tram);
        DebugLog.log(tram.getVehicleNumber() + "-"
                + tram.toString());

        resultFetched = true;

        // A missing result or a missing arrival list both become null, so showResult gets null and
        // nothing is published.
        if (result == null
                || result.getAlPredictedArrivalTime() == null) {
            result = null;
        } else {

            predictionHelper.fillRouteDetails(result.getRoute());
            ArrayList<PredictedArrivalTime> alPredictedArrivalTime = result
                    .getAlPredictedArrivalTime();

            ArrayList<Stop> routeStops = predictionHelper
                    .getStopsOnRoute(result.getRoute().getRouteNumber(),
                            result.isUpDirection());
            // No route stops: each predicted stop is filled in from the database, and predictions
            // start at index 0.
            if (routeStops == null || routeStops.size() == 0) {
                for (int i = 0; i < alPredictedArrivalTime.size(); i++) {
                    Stop stop = alPredictedArrivalTime.get(i).getStop();
                    predictionHelper.fillStopDetails(stop);
                    stop.setRoutes(predictionHelper.getMainRouteNumbers(stop));
                }
                predictionHelper.fillRouteDetails(result.getRoute());
                result.setStartingIndex((short) 0);
            } else if (alPredictedArrivalTime != null
                    && alPredictedArrivalTime.size() > 0) {
                // add stops that have crossed the tram
                Stop startStop = alPredictedArrivalTime.get(0).getStop();
                // j counts inserted entries. For example, route stops A, B, C, D with predictions
                // starting at C insert A and B at 0 and 1, giving starting index 2. If the first
                // predicted stop is not on the route, every positive-ID route stop is prepended
                // and this loop never sets the starting index.
                int j = 0;
                for (int i = 0; i < routeStops.size(); i++) {
                    Stop stop = routeStops.get(i);
                    if (stop.getTrackerID() == startStop.getTrackerID()) {
                        result.setStartingIndex((short) j);
                        break;
                    }
                    // Stops with a tracker ID of 0 or less are not inserted and do not count as a
                    // list position.
                    if (stop.getTrackerID() > 0)
                        alPredictedArrivalTime.add(j++, new PredictedArrivalTime(
                                null, stop));
                    stop.setRoutes(predictionHelper.getMainRouteNumbers(stop));
                }

                // add stops remaining
                for (int i = j; i < alPredictedArrivalTime.size(); i++) {
                    Stop stop = alPredictedArrivalTime.get(i).getStop();
                    predictionHelper.fillStopDetails(stop);
                    stop.setRoutes(predictionHelper.getMainRouteNumbers(stop));
                }
            } else {
                // add route stops
                for (int i = 0, j = 0; i < routeStops.size(); i++) {
                    // No predictions at all: the whole route is inserted as entries without
                    // arrival times, and the starting index is left as returned by the service.
                    Stop stop = routeStops.get(i);
                    if (stop.getTrackerID() > 0)
                        alPredictedArrivalTime.add(j++, new PredictedArrivalTime(
                                null, stop));
                    stop.setRoutes(predictionHelper.getMainRouteNumbers(stop));
                }
            }

            if (result.getAlPredictedArrivalTime() != null
                    && result.getAlPredictedArrivalTime().size() > 0) {
                // Only a non-empty result replaces the shared one, so an empty fetch leaves the
                // previous result for the location tracker.
                PredictedTimeResultSingleton.setResult(result);
            }

            if (result.getAlPredictedArrivalTime() != null) {
                for (PredictedArrivalTime arrivalTime : result
                        .getAlPredictedArrivalTime()) {
                    arrivalTime.getStop().getTrackerID();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(PredictedTimeResult result) {
        // Runs on the UI thread with the value returned by doInBackground.
        showResult(result);
    }

    protected void showResult(PredictedTimeResult result) {
        super.onPostExecute(result);
        try {

            // Error states 2 and 1 each show a different resource string; neither stops the result
            // from being passed on below.
            if (PredictedTimeResultSingleton.errorStatus == 2) {
                TramTrackerMainActivity.getInstance()
                        .showToast(
                                TramTrackerMainActivity.getInstance()
                                        .getResources()
                                        .getString(
                                                StringIds.no_data_connection));
            } else if (PredictedTimeResultSingleton.errorStatus == 1) {
                TramTrackerMainActivity.getInstance()
                        .showToast(
                                TramTrackerMainActivity.getInstance()
                                        .getResources()
                                        .getString(
                                                StringIds.web_service_down));
            }

            // Shown only when the service call never returned inside doInBackground.
            if (!resultFetched) {
                TramTrackerMainActivity.getInstance()
                        .showToast(
                                TramTrackerMainActivity.getInstance()
                                        .getResources()
                                        .getString(
                                                StringIds.prediction_failed));
            }
            // Only one screen is notified, on-board first, matching the constructor used.
            if (onBoardActivity != null) {
                onBoardActivity.updateArrivals(result, false);
                System.out.println("-- async task tram onboardActivity : " + result.getTram());
            } else if (myTramActivity != null) {
                myTramActivity.onPredictionResult(result);

                // Headboard and destination are set after the callback, so the screen sees the
                // tram as the service returned it.
                result.getTram().setHeadboardNo(result.getRoute().getRouteNumber());
                result.getTram().setDestination(result.getRoute().getDestination());
                System.out.println("-- async task tram myTramActivity : " + result.getTram());
            }
        } catch (Exception e) {
            // Any exception here, including from a null result, is printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}
