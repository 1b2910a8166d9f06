/*
 * Gson fills these from PIDColour, RouteNo and TextColour, and absent keys can leave them null.
 */
package com.garlenix.tramtracker.objects

import com.google.gson.annotations.SerializedName

data class RouteColor(
    @SerializedName("PIDColour")
    val pidColor: String,
    @SerializedName("RouteNo")
    val routeNo: String,
    @SerializedName("TextColour")
    val textColor: String
)
