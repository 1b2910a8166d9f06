/*
 * Screen that asks the user to allow notifications, with an allow button and a skip link. The
 * allow handler checks the current grant and only logs if it is already given. If the system says
 * a rationale is due, it shows an explanatory dialog. Otherwise, on Android 13 and later it
 * requests the permission and closes the screen, and on older versions it shows the same dialog.
 * The dialog's OK opens the app's system settings page, while skip records the choice in shared
 * preferences and closes the screen.
 */
package com.garlenix.tramtracker.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garlenix.tramtracker.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NotificationPermissionActivity extends AppCompatActivity {

    public static final Companion COMPANION = new Companion();
    /**
     * Views keyed by resource id, filled on demand by findViewCached.
     */
    public Map viewCache;

    public NotificationPermissionActivity() {
        this.viewCache = new LinkedHashMap();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    private static final void handleAllowClick(NotificationPermissionActivity activity, View view) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "User accepted the notifications!");
        } else {
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                Log.d("TAG", "Need to show rational");
                activity.showPermissionDialog();
            } else {
                // For Android 13 onwards, show the permission dialog; otherwise offer to go to the settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Request code 101 has no result handling in this class, since the activity
                    // finishes straight after the request.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                    activity.finish();
                } else {
                    activity.showPermissionDialog();
                }
            }
        }
    }

    private static final void handleSkipClick(NotificationPermissionActivity activity, View view) {
        // commit writes the skip flag synchronously, so it is stored before finish closes the
        // screen.
        activity.getSharedPreferences("com.garlenix.tramtracker", Context.MODE_PRIVATE)
                .edit().putBoolean("NOTIFICATIONS_PERMISSIONS_SKIP", true).commit();

        activity.finish();
    }

    private final void showPermissionDialog() {
        // Show the message to enable notification permission
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(com.garlenix.tramtracker.R.string.notification_prompt_title));
        builder.setMessage(getString(com.garlenix.tramtracker.R.string.notification_prompt_desc));

        // If the user clicks the "OK" button, open the app settings.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> openAppSettings(NotificationPermissionActivity.this, dialog, which));

        // If the user clicks the "Not now" button, close the dialog.
        builder.setNegativeButton(getString(com.garlenix.tramtracker.R.string.notification_prompt_not_now), (dialog, which) -> dismissDialog(dialog, which));
        builder.show();
    }

    /**
     * NEW_TASK is added, and the package URI points the settings screen at this app's details
     * page. This screen then finishes, so returning from settings does not come back to it.
     */
    private static final void openAppSettings(NotificationPermissionActivity activity, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("package:com.garlenix.tramtracker");
        intent.setData(uri);
        activity.startActivity(intent);
        activity.finish();
    }

    private static final void dismissDialog(DialogInterface dialog, int which) {
        // Nothing to do; the dialog closes itself.
    }

    /**
     * Checks viewCache first and falls back to findViewById. Only found views are stored, so a
     * missing id returns null and is looked up again on every call.
     */
    public View findViewCached(int id) {
        Map map = this.viewCache;
        View value = (View) map.get(id);
        if (value == null) {
            value = findViewById(id);
            if (value != null) {
                map.put(id, value);
            } else {
                value = null;
            }
        }
        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_permission_layout);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        // Both views come through findViewCached, so a layout without these ids fails with a null
        // pointer when the listener is set.
        Button allowButton = (Button) findViewCached(R.id.allow_button);
        allowButton.setOnClickListener(v -> handleAllowClick(this, v));

        View skipButton = (TextView) findViewCached(R.id.skip_button);
        skipButton.setOnClickListener(v -> handleSkipClick(this, v));
    }

}
