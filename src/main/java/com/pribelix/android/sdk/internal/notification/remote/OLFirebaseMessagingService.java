package com.pribelix.android.sdk.internal.notification.remote;

import sdk.core.SdkImpl;
import sdk.core.SdkInstance;

import app.notify.LocalNotifier;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.Logger2;
import token.TokenHandler;

public class OLFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Neither handler is null-checked. Both must be set by the injection in onCreate before any
     * message or token callback runs.
     */
    TokenHandler tokenHandler;

    LocalNotifier messageHandler;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        messageHandler.showFirebaseNotification(remoteMessage);

    }

    @Override
    public void onNewToken(String token) {
        // The full token is written to the log.
        Logger2.info("OLFirebaseMessagingService", "Refreshed device token: " + token);
        tokenHandler.handleToken(token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info("OLFirebaseMessagingService", "onCreate ");
        ((SdkImpl)SdkInstance.getInstance()).getComponent().inject(this);
    }
}
