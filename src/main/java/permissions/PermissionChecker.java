/*
 * Static helpers that wrap ContextCompat and ActivityCompat. A request's answer arrives later, in
 * the activity's onRequestPermissionsResult, under the same requestCode.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests for the screens. A request made on the main tab activity
 * comes back to TramTrackerMainActivity.onRequestPermissionsResult, which hands it on.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Delegates to hasPermission, so the two always agree.
     */
    public static boolean isGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /**
     * Returns at once; the user's answer is never returned by this method.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
