/*
 * Both methods query the database again on every call and store nothing here. getBackgroundStyle
 * returns the same stop count as getLayoutStyle, only boxed as an Integer, so either call gives 0
 * for a direction without stops.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;

import app.favourites.RouteLookup;

/**
 * Picks the row style of one route direction in the route lists. The style is the number of stops
 * the direction has in the database: 0 (a direction without stops) selects the plain row in the
 * routes list and the dark grey row in the timetables list. Callers cache the result per route and
 * direction.
 */
public class LayoutResolver
{
    private Context context;

    public LayoutResolver(Context context)
    {
        this.context = context;
    }

    public int getLayoutStyle(String routeNumber, boolean isUpDestination)
    {
        return RouteLookup.getDatabase(context).countStopsOnRoute(routeNumber, isUpDestination);
    }

    public Integer getBackgroundStyle(String routeNumber, boolean isUpDestination)
    {
        return Integer.valueOf(getLayoutStyle(routeNumber, isUpDestination));
    }
}
