// Plain stand-in for the Play services interface com.google.android.gms.location.FusedLocationProviderApi
// (LocationServices.FusedLocationApi), written from the project's callers: forwards
// android.location.LocationManager updates to a LocationListener while its GoogleApiClient is connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * High accuracy listens to GPS and network, any other priority to the network provider. Updates
     * come on the main thread; once the client is disconnected the next update ends the forwarding.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        final LocationManager manager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    manager.removeUpdates(this);
                    return;
                }
                listener.onLocationChanged(location);
            }
        };
        for (String provider : providers) {
            if (manager.getAllProviders().contains(provider)) {
                // Every provider in the list reports on its own, with the fastest interval as the
                // minimum time between updates, so high accuracy can deliver both GPS and network
                // fixes; the real fused provider merges its sources and paces updates by the
                // interval.
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forward,
                        Looper.getMainLooper());
            }
        }
    }
}
