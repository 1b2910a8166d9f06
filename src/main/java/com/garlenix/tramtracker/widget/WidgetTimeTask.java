/*
 * Fetches tram arrival predictions for a favourite stop and shows them in the home-screen widget.
 * The constructor keeps the widget's RemoteViews, component name and manager. onPreExecute swaps
 * the content for a progress view. doInBackground builds the request from the favourite's tracker
 * ID, first route entry and low-floor flag, then parses the JSON reply into prediction models.
 * onPostExecute passes those models, or null on failure, to TramTrackerWidget.updateTimeTable and
 * then restores the content view.
 */
package com.garlenix.tramtracker.widget;

import resources.AppViewIds;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.objects.NearbyFavourite;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.MainApplication;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * The Boolean result tells onPostExecute whether the fetch and parse succeeded.
 */
public class WidgetTimeTask extends AsyncTask<String, Integer, Boolean> {

    private Stop stop ;
    private NearbyFavourite nearbyFavourite ;
    JSONObject jsonObject ;
    private RemoteViews views ;
    private ComponentName thisAppWidgetComponentName ;
    private AppWidgetManager WidgetManager ;
    private DefaultHttpClient httpClient ;
    private HttpGet httpGet ;
    String url = "" ;
    private HttpResponse httpResponse;
    String content ;
    Context context ;
    TramTrackerWidget tramTrackerWidget ;
    Date date ;
    SimpleDateFormat simpleDateFormat ;
    Calendar calendar ;
    /**
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs only after the
     * background step returns.
     */
    WidgetPredictionModel[] arrWidgetPredictionModels ;
    ArrayList<WidgetPredictionModel> arrlstWidgetPredictionModels ;
    String lowFloor ;
    String routes ;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the fetch starts, so the spinner is pushed to the widget
        // straight away.
        views.setViewVisibility(AppViewIds.widgetContent, View.GONE);
        views.setViewVisibility(AppViewIds.widgetProgress, View.VISIBLE);
        WidgetManager.updateAppWidget(thisAppWidgetComponentName, views);
    }

    /**
     * The same RemoteViews object is changed and pushed by each callback, so the caller should not
     * reuse it while the task runs.
     */
    public WidgetTimeTask(Context context, RemoteViews views, ComponentName thisAppWidgetComponentName, AppWidgetManager widgetManager, TramTrackerWidget tramTrackerWidget, Stop stop, NearbyFavourite nearbyFavourite) {
        this.stop = stop ;
        this.nearbyFavourite = nearbyFavourite ;
        this.tramTrackerWidget = tramTrackerWidget ;
        this.context = context ;
        this.views = views;
        this.thisAppWidgetComponentName = thisAppWidgetComponentName;
        this.WidgetManager = widgetManager;
    }

    public String getLastUdpateDate() {

        // getting the date
        calendar = Calendar.getInstance();
        date = new Date(calendar.getTimeInMillis());
        // Formats the time with the default locale: abbreviated weekday, day, abbreviated month,
        // year, then a 24-hour time followed by an AM/PM marker.
        simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm a");
        return simpleDateFormat.format(date);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try
        {
            httpClient = new DefaultHttpClient();
            // A null favourite or stop throws here, and the outer catch turns that into a false
            // result.
            System.out.println("-- routes: " + nearbyFavourite.getFavourite().getAlRoutes() + " low flor: " + nearbyFavourite.getFavourite().getStop().isEasyAccessStop()) ;
            ArrayList<String> alRoutes = nearbyFavourite.getFavourite().getAlRoutes();
            // An empty or null route list makes routes an empty string instead of failing the
            // request.
            try {
                routes = alRoutes.get(0) ;
            } catch (Exception e) {
                routes = "" ;
            }

            // The second list entry sets the flag. For example, ["86", "low floor"] gives "true",
            // and ["86"] gives "false" because get(1) throws.
            try {
                lowFloor = alRoutes.get(1) ;
                lowFloor = alRoutes.get(1).equalsIgnoreCase("Low Floor")?"true":"false" ;
            } catch (Exception e) {
                lowFloor = "false" ;
            }

            System.out.println("-- routes after filter: " + routes + " low Floor: " + lowFloor) ;
            // The auth id is the two constants joined together. Only the route value is
            // URL-encoded, so a space in it becomes '+'.
            url = MainApplication.apiBaseUrl +"predictions/widget/" + nearbyFavourite.getFavourite().getStop().getTrackerID() + "?authid=" + Constants.strAuthIDVal + Constants.tokenVal + "&lowFloorOnly=" + lowFloor + "&routeNo=" + URLEncoder.encode(routes);

            // the auth id and token are masked before logging
            System.out.println("-- widget url: " + url.replace("?authid=" + Constants.strAuthIDVal + Constants.tokenVal, "?authid=***"));

            httpGet = new HttpGet(url);
            // Blocking network call; it is allowed here because doInBackground runs on a worker
            // thread.
            httpResponse = httpClient.execute(httpGet);
            content = EntityUtils.toString(httpResponse.getEntity());
            Gson jsonMapper = new Gson() ;
            // For an empty body Gson returns null. The list copy in onPostExecute then throws
            // inside its try, and the timetable update is skipped.
            arrWidgetPredictionModels = jsonMapper.fromJson(content,WidgetPredictionModel[].class);
            System.out.println("-- data : " + Arrays.deepToString(arrWidgetPredictionModels));

            return true ;
        }
        catch(IOException e) {
            System.out.println("-- 2 error: " + e.getMessage()) ;
            return false ;
        }  catch(Exception e) {
            System.out.println("-- 3 error: " + e.getMessage()) ;
            e.printStackTrace() ;
            return false ;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(result){
            try {
                views.setTextViewText(AppViewIds.widgetLastUpdate, "Last Update: " + getLastUdpateDate()) ;
                // Copies the array into an ArrayList, the type updateTimeTable accepts.
                arrlstWidgetPredictionModels = new ArrayList<WidgetPredictionModel>(Arrays.asList(arrWidgetPredictionModels)) ;
                tramTrackerWidget.updateTimeTable(context, views, thisAppWidgetComponentName, WidgetManager, arrlstWidgetPredictionModels);
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("-- all good 1") ;
        } else {
            views.setTextViewText(AppViewIds.widgetLastUpdate, "Last Update:" + "   ---  ") ;
            // The failure path passes null in place of the predictions list.
            tramTrackerWidget.updateTimeTable(context, views, thisAppWidgetComponentName, WidgetManager, null) ;
        }

        // After either branch, the widget content comes back and the spinner is hidden in one
        // update.
        views.setViewVisibility(AppViewIds.widgetContent, View.VISIBLE);
        views.setViewVisibility(AppViewIds.widgetProgress, View.GONE);
        WidgetManager.updateAppWidget(thisAppWidgetComponentName, views);
    }

    /**
     * Pushes the given RemoteViews to every instance of the TramTrackerWidget provider, apart from
     * the task's own views and manager.
     */
    public void pushWidgetUpdate(Context context, RemoteViews remoteViews)
    {
        ComponentName myWidget = new ComponentName(context, TramTrackerWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }
}
