/*
 * Turns an update addressed to a provider into an update by widget ids. It looks up the provider's
 * ids and then calls the id-based method it inherits. Everything else comes unchanged from
 * ShadowAppWidgetManager.
 */
package com.garlenix.tramtracker;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's widget host as Android runs it: an update sent for a provider (by its ComponentName)
 * reaches every widget of that provider. Robolectric's AppWidgetManager only updates widgets by their id,
 * so this shadow (given with @Config(shadows=...)) hands a provider's update on to its widgets' ids.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // The ids come from the inherited lookup for this provider, so a provider with no widgets
        // gets an empty array and nothing is updated.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
