/*
 * Fills the screen with a grid view built by RichCardIntentFactory, handing it
 * RichCardDetailActivity's class.
 */
package com.pribelix.android.sdk.rich.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class RichCardGridActivity extends Activity {
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View gridView = new RichCardIntentFactory().createGridView(this, RichCardDetailActivity.class);
        setContentView(gridView);
    }
}
