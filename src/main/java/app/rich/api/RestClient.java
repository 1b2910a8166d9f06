package app.rich.api;

import C2.B_2;
import C2.C_2;
import C2.D_2;
import C2.e_2;
import C2.f_2;
import C2.s_2;
import C2.x_2;
import C2.z_2;

import logging.Logger2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that wraps the HTTP client
 *
 */
public class RestClient {
    private z_2 httpClient;

    private static final x_2 formMediaType = x_2.g("application/x-www-form-urlencoded; charset=utf-8");
    private static final x_2 jsonMediaType = x_2.g("application/json; charset=utf-8");

    public RestClient(z_2 httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Creates callback to be passed into the HTTP client
     * @param responseCallback the callback function for this request
     * @return the callback
     */
    private f_2 createCallback(final String method, final String url, final ResponseCallback responseCallback) {
        // Both outcomes are posted to the main looper, so every ResponseCallback method runs on
        // the main thread.
        return new f_2() {
            @Override
            public void a(e_2 call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.error("HTTP " + method + " response failure [URL: " + call.b().j().toString() + "]", e);

                        if (responseCallback != null) {
                            responseCallback.onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void b(e_2 call, final D_2 response) throws IOException {
                // The body is read here, on the HTTP client's callback thread, so the main thread
                // never performs the read. The one string is then reused for every log line and
                // callback.
                final String responseBody = response.a().z();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any response not reported as successful goes to onUnexpectedResponse. A
                        // 304 is logged at info level, and all other codes at warn.
                        if (!response.H()) {
                            if (response.g() == 304) {
                                Logger2.info("HTTP " + method + " unexpected response [Code: " + response.g() + ", URL: " + url + ", Response: " + responseBody + "]");
                            } else {
                                Logger2.warn("HTTP " + method + " unexpected response [Code: " + response.g() + ", URL: " + url + ", Response: " + responseBody + "]");
                            }

                            if (responseCallback != null) {
                                responseCallback.onUnexpectedResponse(responseBody, response.g());
                            }
                        } else {
                            Logger2.debug("HTTP " + method + " response success [URL: " + url + ", Response: " + responseBody + "]");

                            if (responseCallback != null) {
                                // Only the JSON and string callback types receive a success call.
                                // A plain ResponseCallback hears nothing on success.
                                if (responseCallback instanceof JsonResponseCallback) {
                                    try {
                                        // A body that does not parse goes to onJsonError, not
                                        // onUnexpectedResponse.
                                        JSONObject responseJson = new JSONObject(responseBody);
                                        ((JsonResponseCallback)responseCallback).onJsonSuccess(responseJson);
                                    } catch (JSONException e) {
                                        // Malformed response error
                                        Logger2.warn("HTTP " + method + " malformed JSON [Code: " + response.g() + ", URL: " + url + ", Response: " + responseBody + "]");

                                        ((JsonResponseCallback)responseCallback).onJsonError(e);
                                    }
                                } else if (responseCallback instanceof StringResponseCallback) {
                                    ((StringResponseCallback)responseCallback).onStringSuccess(responseBody);
                                }
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * POST request method, sending either a form body or a JSON body.
     *
     * @param isForm whether to send the JSON as the "payload" form field
     */
    private void postRequest(boolean isForm,final String url, JSONObject json, final StringResponseCallback responseCallback) {
        // Create request
        String payload = json.toString();
        C_2 requestBody = null;
        // In form mode the whole JSON travels as the single field "payload". Otherwise the raw
        // JSON is sent with jsonMediaType.
        if (isForm) {
            final s_2 formBody = new s_2.a_2()
                .a("payload", payload)
                .c();
            requestBody = formBody;
            Logger2.debug("HTTP POST request [URL: " + url + ", Payload before URL encoding:\n" + payload + "]");
            // Index 0 is the only field, "payload".
            Logger2.verbose("Payload after URL encoding: " + formBody.i(0));
        } else {
            requestBody = C_2.d(jsonMediaType, payload);
            Logger2.debug("HTTP POST request [URL: " + url + ", Payload:\n" + payload + "]");
        }

        // Each request gets a fresh random "uuid" value.
        B_2 request = new B_2.a_2()
            .l(url)
            .g(requestBody)
            .a("uuid", UUID.randomUUID().toString())
            .b();

        // Create callback
        f_2 callback = createCallback("POST", url, responseCallback);

        // Make call
        httpClient.a(request).p(callback);
    }

    /**
     * Generic GET request method
     */
    public void get(String url, final ResponseCallback responseCallback) {
        // Create request
        B_2 request = new B_2.a_2()
                .l(url)
                .c()
                .a("uuid", UUID.randomUUID().toString())
                .b();

        // Create callback
        f_2 callback = createCallback("GET", url, responseCallback);

        // Make call
        httpClient.a(request).p(callback);
    }

    /**
     * Generic GET request method with parameters
     */
    public void getWithParams(String url, Map params, final ResponseCallback responseCallback) throws UnsupportedEncodingException {

        // Parameters are logged before URL encoding.
        Logger2.debug("HTTP GET request [URL: " + url + (params != null ? ", Parameters: " + params.toString() : "") + "]");

        if (params != null) {
            StringBuilder urlBuilder = new StringBuilder(url);

            Iterator it = params.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry param = (Map.Entry) it.next();
                String key = URLEncoder.encode(param.getKey().toString(), "UTF-8");
                // Keys and values must not be null, because toString on null throws
                // NullPointerException.
                String value = URLEncoder.encode(param.getValue().toString(), "UTF-8");

                // Searching the whole built string means a URL that already has a query gets "&".
                // For example, "h/p?x=1" with {a=1} becomes "h/p?x=1&a=1". Pair order follows the
                // map's iteration order.
                if (!urlBuilder.toString().contains("?")) {
                    // First param
                    urlBuilder.append("?").append(key).append("=").append(value);
                } else {
                    urlBuilder.append("&").append(key).append("=").append(value);
                }
            }

            url = urlBuilder.toString();
        }

        get(url, responseCallback);
    }

    /**
     * POST json to URL
     */
    public void postJson(String url, JSONObject json, final StringResponseCallback responseCallback) {
        postRequest(false, url, json, responseCallback);
    }

    /**
     * POST form data to URL
     */
    public void postForm(String url, JSONObject json, final StringResponseCallback responseCallback) {
        postRequest(true,url, json, responseCallback);
    }
    /**
     * PUT JSON at URL
     */
    public void putJson(String url, JSONObject json, final StringResponseCallback responseCallback) {
        // Create request
        String payload = json.toString();
        Logger2.debug("HTTP PUT request [URL: " + url + ", Payload: " + payload + "]");
        // PUT always sends a JSON body and has no form variant.
        C_2 requestBody = C_2.d(jsonMediaType, payload);

        B_2 request = new B_2.a_2()
                .l(url)
                .h(requestBody)
                .a("uuid", UUID.randomUUID().toString())
                .b();

        // Create callback
        f_2 callback = createCallback("PUT", url, responseCallback);

        // Make call
        httpClient.a(request).p(callback);
    }

    /**
     * This blocks the calling thread until the response is returned, and the body is decoded
     * whatever the status. BitmapFactory.decodeStream returns null when the data cannot be
     * decoded.
     */
    public Bitmap fetchBitmap(String url) {
        B_2 request = new B_2.a_2()
            .l(url)
            .b();

        D_2 response = httpClient.a(request).c();

        return BitmapFactory.decodeStream(response.a().a());
    }
}
