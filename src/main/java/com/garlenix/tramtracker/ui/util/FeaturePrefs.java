/*
 * Wraps the "featurepref" private SharedPreferences file that holds the ads flag. Reads go through
 * a static helper, and writes go through an instance that keeps a single editor.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FeaturePrefs {

    Context context;
    SharedPreferences featurePrefs;
    SharedPreferences.Editor editor;

    private static final String PREFS_NAME = "featurepref";

    private final static String ADS_PREF_NAME = "ads";

    public FeaturePrefs(Context context) {
        this.context = context;
        // The application context is used so the preferences object does not depend on the
        // caller's lifetime.
        featurePrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = featurePrefs.edit();
    }

    /**
     * Returns false until a value has been stored.
     */
    public static boolean isAdsEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(ADS_PREF_NAME, false);
    }

    public void setAdsEnabled(boolean adsEnabled) {
        editor.putBoolean(ADS_PREF_NAME, adsEnabled);
        // commit() writes synchronously and blocks the caller until the save finishes.
        editor.commit();
    }

}
