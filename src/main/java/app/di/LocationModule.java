/*
 * Returns a fused location client only when location is enabled and null otherwise, so callers
 * must handle null; a null Boolean would throw when unboxed.
 */
package app.di;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public abstract class LocationModule {

    static FusedLocationProviderClient provideFusedLocationClient(Boolean enabled, Context context){
        return enabled ? LocationServices.getFusedLocationProviderClient(context) : null;
    }
}
