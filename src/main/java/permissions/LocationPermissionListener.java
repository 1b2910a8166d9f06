package permissions;

/**
 * A screen that wants the answer to the location permission request made through the main tab
 * activity; it registers itself with BusProvider.
 */
public interface LocationPermissionListener {

    /**
     * @param resultCode the grant result of the fine location permission (0 = granted).
     */
    void onLocationPermissionResult(int resultCode);
}
