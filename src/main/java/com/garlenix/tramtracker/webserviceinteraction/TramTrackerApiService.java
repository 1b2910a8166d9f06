package com.garlenix.tramtracker.webserviceinteraction;

import androidx.annotation.Keep;

import o3.f_2;
import o3.y_2;

@Keep
public interface TramTrackerApiService {

    @f_2
    Object getRouteColors(@y_2 String url, k2.d_2 continuation);
}
