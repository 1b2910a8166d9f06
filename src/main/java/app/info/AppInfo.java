/*
 * Reads the host app's label, version name and version code from the package manager. A failed
 * package lookup or a missing value gives an empty string instead of an error.
 */
package app.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's name, version and build, read from its package.
 */
public class AppInfo {

    private final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getAppVersion() {
        PackageInfo info = packageInfo();
        // The version name can be null in the package info, so that case also gives an empty
        // string.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public String getAppBuild() {
        PackageInfo info = packageInfo();
        // getLongVersionCode needs API 28; the code is written in decimal, e.g. 1042 becomes
        // "1042".
        return info != null ? Long.toString(info.getLongVersionCode()) : "";
    }

    /**
     * Looked up again on every call; a NameNotFoundException becomes null, which both getters turn
     * into an empty string.
     */
    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
