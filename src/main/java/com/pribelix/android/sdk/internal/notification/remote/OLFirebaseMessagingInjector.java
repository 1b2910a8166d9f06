/*
 * Assigns the two handler fields of OLFirebaseMessagingService from outside that class, which
 * works because the fields are package-private and this class shares their package.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import app.notify.LocalNotifier;

import token.TokenHandler;

public abstract class OLFirebaseMessagingInjector {
    public static void setMessageHandler(OLFirebaseMessagingService service, LocalNotifier messageHandler) {
        service.messageHandler = messageHandler;
    }
    public static void setTokenHandler(OLFirebaseMessagingService service, TokenHandler tokenHandler) {
        service.tokenHandler = tokenHandler;
    }
}
