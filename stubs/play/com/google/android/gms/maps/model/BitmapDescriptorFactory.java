// Plain stand-in for the Play services class com.google.android.gms.maps.model.BitmapDescriptorFactory,
// written from the project's callers.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Works at any time here, while Play services throws until the maps SDK has been initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
