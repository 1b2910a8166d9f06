/*
 * An activity group that hosts the favourites tab, keeps its last created instance in a static
 * field, and passes menu and back key releases to whichever child activity is currently shown.
 */
package com.garlenix.tramtracker.ui;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.KeyEvent;

public class FavouritesTabActivityManager extends ActivityGroup {
    public static FavouritesTabActivityManager instance;

    public static FavouritesTabActivityManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // getInstance returns null until the first onCreate.
        instance = this;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            getLocalActivityManager().getCurrentActivity().openOptionsMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            getLocalActivityManager().getCurrentActivity().onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
