/*
 * Shows one inbox message as a full-screen card. It reads the message id and source view from the
 * launching intent, looks the message up, marks it read with that source, and sets the card built
 * by CardViewFactory as the content.
 */
package com.pribelix.android.sdk.inbox.view;

import sdk.core.SdkInstance;

import app.inbox.InboxManager;
import app.inbox.InboxMessage;

import app.inbox2.CardViewFactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A in-app screen dedicated to show full details of pre-defined inbox card type message.
 */
public class InboxCardDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Gives -1 when the extra is absent; if no message comes back, no content view is set and
        // the screen stays empty.
        int messageId = intent.getIntExtra("MESSAGE_DB_ID", -1);
        String sourceView = intent.getStringExtra("SOURCE_VIEW");
        InboxManager inboxManager = SdkInstance.getInstance().getConfig();

        InboxMessage message = inboxManager.getMessage(messageId);
        if (message != null) {
            inboxManager.markAsRead(message, sourceView);
            CardViewFactory factory = new CardViewFactory();
            setContentView(factory.createCard(this, message));
        }
    }
}
