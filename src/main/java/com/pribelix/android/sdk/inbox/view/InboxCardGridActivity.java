package com.pribelix.android.sdk.inbox.view;

import app.inbox2.InboxCardGridView;

import android.app.Activity;
import android.os.Bundle;

/**
 * A in-app screen dedicated to list all incoming inbox card messages
 */
public class InboxCardGridActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InboxCardGridView grid = new InboxCardGridView();
        // The whole screen is the view the grid returns. The detail activity class is handed to it
        // as the target for cards.
        setContentView(grid.createGridView(this, InboxCardDetailActivity.class));

    }
}
