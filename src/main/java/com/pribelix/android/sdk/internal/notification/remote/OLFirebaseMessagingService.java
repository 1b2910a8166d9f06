/*
 * Forwards Firebase messages to LocalNotifier and new device tokens to TokenHandler, both supplied
 * through the SDK component's injectMessagingService. Injection happens in onCreate when the
 * platform starts the service, or in injected() when the static hand-on methods are called.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import sdk.core.SdkImpl;
import sdk.core.SdkInstance;

import app.notify.LocalNotifier;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.Logger2;
import token.TokenHandler;

public class OLFirebaseMessagingService extends FirebaseMessagingService {

    TokenHandler tokenHandler;

    LocalNotifier messageHandler;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Relies on messageHandler having been injected first, either by onCreate or by
        // injected().
        messageHandler.showFirebaseNotification(remoteMessage);

    }

    @Override
    public void onNewToken(String token) {
        Logger2.info("OLFirebaseMessagingService", "Refreshed device token: " + token);
        tokenHandler.handleToken(token);
    }

    /**
     * The app registers one FirebaseMessagingService (the app's FCMMessagingService); it hands
     * on here the SDK's messages (those carrying "p") and every new token.
     */
    public static void handOnMessage(RemoteMessage remoteMessage) {
        injected().onMessageReceived(remoteMessage);
    }

    public static void handOnToken(String token) {
        injected().onNewToken(token);
    }

    private static OLFirebaseMessagingService injected() {
        // A plain instance, created here rather than started by the platform, used only to hold
        // the injected handlers for one call.
        OLFirebaseMessagingService service = new OLFirebaseMessagingService();
        ((SdkImpl) SdkInstance.getInstance()).getComponent().injectMessagingService(service);
        return service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info("OLFirebaseMessagingService", "onCreate ");
        ((SdkImpl)SdkInstance.getInstance()).getComponent().injectMessagingService(this);
    }
}
