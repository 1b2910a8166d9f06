/*
 * Gson wrapper whose responseObject array becomes the list of RouteColor entries.
 */
package com.garlenix.tramtracker.objects

import com.google.gson.annotations.SerializedName

data class RouteColorModel(
    @SerializedName("responseObject")
    val listOfColors: List<RouteColor>
)
