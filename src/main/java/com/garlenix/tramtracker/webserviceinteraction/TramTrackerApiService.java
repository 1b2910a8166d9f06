package com.garlenix.tramtracker.webserviceinteraction;

import androidx.annotation.Keep;

import com.garlenix.tramtracker.objects.RouteColorModel;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Retrofit interface whose call takes its full URL per request and returns route colours through a
 * Kotlin coroutine continuation.
 */
@Keep
public interface TramTrackerApiService {

    @GET
    Object getRouteColors(@Url String url, Continuation<? super RouteColorModel> continuation);
}
