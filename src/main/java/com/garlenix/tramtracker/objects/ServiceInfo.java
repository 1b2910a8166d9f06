package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ServiceInfo implements Parcelable {
    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(final Parcel in) {
            return new ServiceInfo(in);
        }

        @Override
        public ServiceInfo[] newArray(final int size) {
            return new ServiceInfo[size];
        }
    };
    private boolean emptyResponse;
    /**
     * The list fields start empty so that readFromParcel's readTypedList calls have non-null lists
     * to fill.
     */
    private ArrayList<ServiceChange> serviceChanges = new ArrayList<>();
    private ArrayList<ServiceDisruption> serviceDisruptions = new ArrayList<>();
    private Date serverReferenceDate;
    private ArrayList<SpecialEvent> specialEvents = new ArrayList<>();
    private ArrayList<Route> routes = new ArrayList<>();

    public ServiceInfo() {

    }

    /**
     * Private; instances come from a parcel only through CREATOR.
     */
    private ServiceInfo(final Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<Route> getRoutes() {
        return routes;
    }

    public Date getServerReferenceDate() {
        return serverReferenceDate;
    }

    public ArrayList<ServiceChange> getServiceChanges() {
        return serviceChanges;
    }

    public ArrayList<ServiceDisruption> getServiceDisruptions() {
        return serviceDisruptions;
    }

    public ArrayList<SpecialEvent> getSpecialEvents() {
        return specialEvents;
    }

    public boolean hasEmptyResponse() {
        return emptyResponse;
    }

    public void readFromParcel(final Parcel in) {
        // Reads changes, disruptions, special events and routes in that order, matching
        // writeToParcel; each list is filled using its element type's CREATOR.
        in.readTypedList(serviceChanges, ServiceChange.CREATOR);
        in.readTypedList(serviceDisruptions, ServiceDisruption.CREATOR);
        in.readTypedList(specialEvents, SpecialEvent.CREATOR);
        in.readTypedList(routes, Route.CREATOR);
    }

    public void setHasEmptyResponse(final boolean emptyResponse) {
        this.emptyResponse = emptyResponse;
    }

    public void setRoutes(final ArrayList<Route> routes) {
        this.routes = routes;
    }

    /**
     * Expects a JSON array of objects, each with RouteNo, PIDColour and TextColour string fields,
     * and returns a new map keyed by route number.
     */
    public Map<String, Pair<String, String>> parseRoutesColours(final String result) {
        Map<String, Pair<String, String>> routesColours = new HashMap<>();
        try {
            // If result is not a JSON array, the exception is caught below and an empty map is
            // returned.
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // The pair holds PIDColour first and TextColour second. A repeated RouteNo keeps
                // the later object's colours, so two objects with the same RouteNo leave a single
                // entry taken from the second one.
                routesColours.put(object.getString("RouteNo"), Pair.create(object.getString("PIDColour"), object.getString("TextColour")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routesColours;
    }

    public void setServerReferenceDate(final Date serverReferenceDate) {
        this.serverReferenceDate = serverReferenceDate;
    }

    public void setServiceChanges(final ArrayList<ServiceChange> alServiceChange) {
        serviceChanges = alServiceChange;
    }

    public void setServiceDisruptions(final ArrayList<ServiceDisruption> alServiceDisruption) {
        serviceDisruptions = alServiceDisruption;
    }

    public void setSpecialEvents(final ArrayList<SpecialEvent> specialEvents) {
        this.specialEvents = specialEvents;
    }

    @NonNull
    @Override
    public String toString() {
        return "serviceChanges = " + serviceChanges +
                ", serviceDisruptions = " + serviceDisruptions + ", routes = " + routes +
                ", serverReferenceDate = " + serverReferenceDate;
    }

    /**
     * Writes the four lists only, in the same order readFromParcel reads them back.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(serviceChanges);
        dest.writeTypedList(serviceDisruptions);
        dest.writeTypedList(specialEvents);
        dest.writeTypedList(routes);
    }
}
