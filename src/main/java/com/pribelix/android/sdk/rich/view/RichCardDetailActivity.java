/*
 * Shows one rich message picked by the "MESSAGE_DB_ID" extra. It records a view tagged with the
 * "SOURCE_VIEW" extra, then uses the card built by RichCardViewFactory as its content.
 */
package com.pribelix.android.sdk.rich.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pribelix.android.sdk.messages.RichMessage;
import com.pribelix.android.sdk.messages.RichMessageStore;

public class RichCardDetailActivity extends Activity {
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        int messageId = startIntent.getIntExtra("MESSAGE_DB_ID", -1);
        String sourceView = startIntent.getStringExtra("SOURCE_VIEW");

        RichMessageStore richMessageStore = new RichMessageStore(this);
        RichMessage message = richMessageStore.findById(messageId);
        // When no message matches, including the -1 default for a missing id, no content view is
        // set.
        if (message != null) {
            richMessageStore.trackView(sourceView, message);
            View contentView = new RichCardViewFactory().createView(this, message);
            setContentView(contentView);
        }
    }
}
