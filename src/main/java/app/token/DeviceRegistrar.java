/*
 * Sends this device's push token to the device server and keeps track of which tokens the server
 * has not yet accepted. handleToken first records the token as pending in LocalStorage and then
 * posts it. process posts each token of a batch without recording it. Every post carries the new
 * token together with the push token already stored. Only a success reply makes the new token the
 * stored push token and clears its pending mark. Failures and unexpected replies change nothing,
 * so the token stays pending and can be passed to process again.
 */
package app.token;

import java.io.IOException;
import java.util.Collection;

import org.json.JSONObject;

import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.StringResponseCallback;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;
import logging.Logger2;
import token.TokenHandler;

/**
 * Registers this device's push token with the device server. A token waits in the store as
 * pending until the server has taken it.
 */
public class DeviceRegistrar implements TokenHandler {

    private final LocalStorage storage;
    private final RestClient restClient;
    private final UrlBuilder urlBuilder;
    private final RequestBodyBuilder bodyBuilder;

    public DeviceRegistrar(LocalStorage storage, RestClient restClient, UrlBuilder urlBuilder, RequestBodyBuilder bodyBuilder) {
        this.storage = storage;
        this.restClient = restClient;
        this.urlBuilder = urlBuilder;
        this.bodyBuilder = bodyBuilder;
    }

    @Override
    public void handleToken(String token) {
        // The token is recorded before the request goes out, so it survives a failed or lost
        // request; the success callback removes it again.
        storage.addPendingToken(token);
        register(token);
    }

    @Override
    public void process(Collection<String> tokens) {
        // An empty collection sends nothing. Each token is posted on its own, so one token's
        // failure does not affect the others.
        for (String token : tokens) {
            register(token);
        }
    }

    private void register(final String token) {
        // The stored push token is read when the body is built, so the body carries the last
        // accepted token next to the new one.
        JSONObject body = bodyBuilder.buildRegisterDevice(token, storage.getPushToken(), "");
        // A null body sends no request and leaves storage as it was; for handleToken the token
        // therefore stays pending.
        if (body == null) {
            return;
        }
        restClient.postJson(urlBuilder.getDeviceUrl(), body, new StringResponseCallback() {
            @Override
            public void onStringSuccess(String response) {
                storage.setPushToken(token);
                storage.removePendingToken(token);
            }

            @Override
            public void onFailure(IOException e) {
                Logger2.warn("Device registration failed; the token stays pending.");
            }

            @Override
            public void onUnexpectedResponse(String responseString, int responseCode) {
                Logger2.warn("Device registration answered " + responseCode + "; the token stays pending.");
            }
        });
    }
}
