/*
 * Places the in-app inbox banner and the action dialog fragment into a given container view of an
 * activity. showBanner goes through the support fragment manager and does nothing unless its flag
 * is true, and it attaches a render listener that only prints. addFragment uses the platform
 * fragment manager, so ActionDialog has to be a platform Fragment.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.app.FragmentTransaction;

import androidx.appcompat.app.AppCompatActivity;

import app.inbox2.InboxBannerFragment;
import app.inbox2.ActionDialog;
import app.inbox2.InboxStateListener;

public abstract class BannerHelper {
    public static void showBanner(
            AppCompatActivity activity,
            int viewId,
            boolean isEnabled
    ) {
        System.out.println("feature flag = "+isEnabled);
        // With the flag false, no transaction is started and no banner is added.
        if (isEnabled) {

            androidx.fragment.app.FragmentTransaction transaction = activity
                    .getSupportFragmentManager()
                    .beginTransaction();
            InboxBannerFragment banner = new InboxBannerFragment();
            // viewId must be the id of a container view in the activity's current layout, because
            // the fragment's view is added into it.
            transaction.add(viewId, banner);
            transaction.commit();

            banner.setListener(new InboxStateListener() {
                @Override
                public void onRenderStart() {
                    System.err.println("willDisplayBanner--->");
                }

                @Override
                public void onRenderEnd() {
                    System.err.println("willDisplayBanner--->");
                }
            });
        }

    }

    public static void addFragment(Activity activity, int viewId) {
        FragmentTransaction transaction = activity
                .getFragmentManager()
                .beginTransaction();
        ActionDialog cardGridFragment = new ActionDialog();
        transaction.add(viewId, cardGridFragment);
        transaction.commit();
    }
}
