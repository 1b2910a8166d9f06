/*
 * Each nested class carries only a Robolectric @Implements annotation, and most have empty bodies,
 * so they take over a framework class without overriding any of its methods. The real TabHost,
 * TabSpec, TabActivity and ActivityGroup code then runs, which is what lets tab content be created
 * and embedded activities be kept. The one class that does override something,
 * NoSdkSandboxActivities, replaces a single static check so that launching an activity inside
 * another gets past it. The outer class only holds these nested classes.
 */
package com.garlenix.tramtracker;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the main screen's tabs run as Android runs them. Robolectric's own shadows of TabHost,
 * TabActivity and ActivityGroup are stand-ins that create no tab content and keep no embedded
 * activity; these replace them and leave the framework code to run. Registered in
 * robolectric.properties.
 */
public final class TabShellShadows {
    /**
     * The outer class is only a holder for the shadow classes, so it is never instantiated.
     */
    private TabShellShadows() {
    }

    /** The framework's TabHost, which starts each tab's intent through the LocalActivityManager. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** The framework's TabSpec, which keeps its indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The framework's TabActivity, whose TabHost is the one in its layout. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    /** The framework's ActivityGroup, whose current activity is the one its manager shows. */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /**
     * Robolectric's package manager cannot answer the SDK-sandbox question that Android 15 asks
     * when an activity is launched inside another (LocalActivityManager). No activity of this app
     * is an SDK-sandbox activity.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandboxActivities {
        /**
         * The class is named by a string with isInAndroidSdk = false because it is not part of the
         * public SDK that the tests compile against.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Every intent gets false, whatever the context, so each embedded launch takes the
            // ordinary, non-sandbox path.
            return false;
        }
    }
}
