/*
 * Persists the widget's chosen stop and a latitude/longitude pair in a private SharedPreferences
 * file. The Stop is stored as a Gson JSON string, and the coordinates are stored as decimal
 * strings. Each setter commits at once, so a getter called later on any instance reads the new
 * value.
 */
package com.garlenix.tramtracker.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlenix.tramtracker.objects.Stop;

import com.google.gson.Gson;

public class WidgetStopPreference {

    final String PREF_NAME = "widgetstoppref";
    final String STOP = "stop";
    final String LAT = "lat" ;
    final String LONG = "long" ;
    Context context ;
    SharedPreferences sharedPreferences ;
    SharedPreferences.Editor editor ;

    /**
     * Opens the preference file and keeps one editor that every setter reuses.
     */
    public WidgetStopPreference(Context context) {
        this.context = context ;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit() ;
    }

    public double getLat(){
        // Returns 0.0 when no latitude was saved. The value written by setLat comes from
        // String.valueOf, so it parses back to the same double.
        return Double.parseDouble(sharedPreferences.getString(LAT,"0")) ;
    }
    public double getLong(){
        return Double.parseDouble(sharedPreferences.getString(LONG,"0")) ;
    }
    /**
     * Returns null when no stop was saved; otherwise Gson rebuilds the Stop from the stored JSON.
     */
    public Stop getStop(){
        String json = "" ;
        Gson jsonMapper = new Gson() ;
        json = sharedPreferences.getString(STOP,"") ;
        if (json.equals("")){
            return null ;
        } else {
            return jsonMapper.fromJson(json,Stop.class);
        }
    }
    public void saveStop(Stop stop){
        Gson jsonMapper = new Gson() ;
        String json = jsonMapper.toJson(stop);
        editor.putString(STOP,json) ;
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit() ;
    }

    public void setLat(double lat){
        editor.putString(LAT,String.valueOf(lat));
        editor.commit() ;
    }
    public void setLong(double lng){
        editor.putString(LONG,String.valueOf(lng)) ;
        editor.commit() ;
    }
}
