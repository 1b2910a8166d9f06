/*
 * Shadows Activity so that getParent() reports the parent the framework set for an embedded
 * screen, while every other ShadowActivity behaviour stays as it is.
 */
package com.garlenix.tramtracker;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets a screen shown inside a tab see its tab group as Android shows it: Robolectric's ShadowActivity
 * answers getParent() from a field of its own that only tests set, so every screen that a tab's
 * LocalActivityManager starts would see no parent. This keeps the rest of ShadowActivity and answers
 * getParent() with the parent the framework gave the activity. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class EmbeddedScreenShadow extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        // mParent is Activity's own field, set for activities embedded in an ActivityGroup and
        // null for a top-level one.
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}
