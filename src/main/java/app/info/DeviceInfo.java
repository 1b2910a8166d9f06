/*
 * Reports device and locale facts from Build, the default TimeZone and Locale, and the package
 * manager, reading each one again on every call.
 */
package app.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the SDK tells its server about the device.
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getPlatform() {
        return "android";
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Unlike AppInfo, this does not catch a failed lookup, so the caller must handle
     * NameNotFoundException; the value is in milliseconds since the epoch.
     */
    public long getInstallTime() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getType() {
        return Build.MODEL;
    }

    public String getVersion() {
        // This is the incremental build string, not the release number that getOsVersion returns.
        return Build.VERSION.INCREMENTAL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
