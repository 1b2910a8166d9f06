/*
 * Keeps one map from route number to a pair of colours and rebuilds it from a RouteColorModel from
 * two sources: JSON read back from private preferences in the constructor, or the API answer that
 * initialize() asks for. The API call follows the Java calling convention for a Kotlin suspend
 * function, so the answer arrives either as the direct return value or later through the
 * Continuation. Both paths go to onLoaded, which swaps in a new map and writes the model back to
 * preferences. Readers get whichever complete map was published last.
 */
package com.garlenix.tramtracker.webserviceinteraction;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.garlenix.tramtracker.objects.RouteColor;
import com.garlenix.tramtracker.objects.RouteColorModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Holds the PID colours of each route: route number -> (background colour, text colour), both hex
 * without '#', as TramArrivalAdapter reads them. initialize() (from the splash) fetches the list
 * through TramTrackerApiService; the last list received is kept in preferences, so the colours are
 * there at the next start before the fetch answers, and when it fails.
 */
public class RouteColorManager {
    /** Relative to the legacy web service base (MainApplication.legacyServiceBaseUrl), Retrofit's base URL. */
    static final String ROUTE_COLOURS_PATH = "GetRouteColours";
    private static final String PREFS_NAME = "routecolourspref";
    private static final String KEY_COLOURS = "route_colours";

    private final TramTrackerApiService apiService;
    private final SharedPreferences prefs;
    /**
     * Volatile, and setColors replaces the whole map instead of editing it, so a reader on another
     * thread sees either the old complete map or the new one. Starting with an empty map means
     * getRouteColors never returns null before a load.
     */
    private volatile Map<String, Pair<String, String>> routeColors = new HashMap<>();

    public RouteColorManager(TramTrackerApiService apiService, Context context) {
        this.apiService = apiService;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_COLOURS, null);
        if (saved != null) {
            // The cached model goes through the same setColors as a fresh answer, so colours are
            // ready before initialize() is called.
            setColors(new Gson().fromJson(saved, RouteColorModel.class));
        }
    }

    /**
     * Starts the fetch; the answer replaces the colours when it arrives.
     */
    public void initialize() {
        // Receives the answer when the call completes after suspending: a failure comes as a
        // kotlin.Result.Failure wrapper, and a success comes as the value itself.
        Continuation<RouteColorModel> onResult = new Continuation<RouteColorModel>() {
            @Override
            public CoroutineContext getContext() {
                // No dispatcher is given, so resumeWith is not moved to any particular thread and
                // onLoaded may run off the main thread.
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                if (result instanceof kotlin.Result.Failure) {
                    Log.w("RouteColorManager", "route colours not loaded: " + ((kotlin.Result.Failure) result).exception);
                } else {
                    onLoaded((RouteColorModel) result);
                }
            }
        };
        try {
            // The continuation is passed as the last argument. The call returns either the marker
            // COROUTINE_SUSPENDED, meaning the answer will come through onResult, or the answer
            // itself.
            Object result = apiService.getRouteColors(ROUTE_COLOURS_PATH, onResult);
            // Without this check the marker would be cast to RouteColorModel. Only one path
            // delivers each answer, so onLoaded runs once per call.
            if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                onLoaded((RouteColorModel) result);
            }
        } catch (Exception e) {
            // Only exceptions thrown before the call suspends land here; later failures arrive in
            // resumeWith.
            Log.w("RouteColorManager", "route colours not loaded: " + e);
        }
    }

    public Map<String, Pair<String, String>> getRouteColors() {
        return routeColors;
    }

    private void onLoaded(RouteColorModel model) {
        // A null model or a missing list returns early, leaving both the current colours and the
        // stored JSON untouched, so a bad answer never wipes the cache.
        if (model == null || model.getListOfColors() == null) {
            return;
        }
        setColors(model);
        // The whole model is stored, in the same form the constructor reads back; apply() writes
        // in the background.
        prefs.edit().putString(KEY_COLOURS, new Gson().toJson(model)).apply();
    }

    private void setColors(RouteColorModel model) {
        if (model == null || model.getListOfColors() == null) {
            return;
        }
        // A duplicate route number keeps the later entry: two entries for "19" leave only the
        // second pair. The map is published only after it is complete.
        Map<String, Pair<String, String>> colors = new HashMap<>();
        for (RouteColor color : model.getListOfColors()) {
            colors.put(color.getRouteNo(), new Pair<>(color.getPidColor(), color.getTextColor()));
        }
        routeColors = colors;
    }
}
