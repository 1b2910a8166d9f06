/*
 * Wraps an OkHttpClient to send GET, POST and PUT requests asynchronously and to fetch bitmaps
 * synchronously. Each asynchronous request gets a random uuid header and a callback from
 * createCallback, which reads the body on OkHttp's thread and then posts to the main looper, where
 * it picks the ResponseCallback method by status code and by the callback's interface type.
 * postJson and postForm share postRequest and differ only in body encoding; getWithParams builds a
 * query string and then delegates to get.
 */
package app.rich.api;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import logging.Logger2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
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
    private OkHttpClient httpClient;

    private static final MediaType formMediaType = MediaType.get("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    public RestClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Creates callback to be passed into the HTTP client
     * @param responseCallback the callback function for this request
     * @return the callback
     */
    private Callback createCallback(final String method, final String url, final ResponseCallback responseCallback) {
        // Every outcome reaches responseCallback on the main thread, never on OkHttp's callback
        // thread; a null responseCallback only gets the log lines.
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.error("HTTP " + method + " response failure [URL: " + call.request().url().toString() + "]", e);

                        if (responseCallback != null) {
                            responseCallback.onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the main thread, because reading it is blocking I/O
                // and string() consumes it; the Runnable only uses the resulting String.
                final String responseBody = response.body().string();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // isSuccessful covers codes 200 to 299. Anything else, including 304, goes
                        // to onUnexpectedResponse with the raw body; 304 is only logged at info
                        // rather than warn level. Example: a 500 with body "err" logs a warning
                        // and calls onUnexpectedResponse("err", 500).
                        if (!response.isSuccessful()) {
                            if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                Logger2.info("HTTP " + method + " unexpected response [Code: " + response.code() + ", URL: " + url + ", Response: " + responseBody + "]");
                            } else {
                                Logger2.warn("HTTP " + method + " unexpected response [Code: " + response.code() + ", URL: " + url + ", Response: " + responseBody + "]");
                            }

                            if (responseCallback != null) {
                                responseCallback.onUnexpectedResponse(responseBody, response.code());
                            }
                        } else {
                            Logger2.debug("HTTP " + method + " response success [URL: " + url + ", Response: " + responseBody + "]");

                            if (responseCallback != null) {
                                // JsonResponseCallback is tested first, so a callback implementing
                                // both sub-interfaces only gets onJsonSuccess or onJsonError. A
                                // plain ResponseCallback gets no call on success.
                                if (responseCallback instanceof JsonResponseCallback) {
                                    try {
                                        // A body that is not a JSON object, such as "[]" or an
                                        // empty string, throws JSONException and is reported
                                        // through onJsonError.
                                        JSONObject responseJson = new JSONObject(responseBody);
                                        ((JsonResponseCallback)responseCallback).onJsonSuccess(responseJson);
                                    } catch (JSONException e) {
                                        // Malformed response error
                                        Logger2.warn("HTTP " + method + " malformed JSON [Code: " + response.code() + ", URL: " + url + ", Response: " + responseBody + "]");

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
        // Form mode sends the JSON text as the single field "payload", so the server receives
        // payload= followed by its URL-encoded form; JSON mode sends the text as the whole body
        // with jsonMediaType.
        RequestBody requestBody = null;
        if (isForm) {
            final FormBody formBody = new FormBody.Builder()
                .add("payload", payload)
                .build();
            requestBody = formBody;
            Logger2.debug("HTTP POST request [URL: " + url + ", Payload before URL encoding:\n" + payload + "]");
            // encodedValue(0) is the only field added above, the encoded payload.
            Logger2.verbose("Payload after URL encoding: " + formBody.encodedValue(0));
        } else {
            requestBody = RequestBody.create(jsonMediaType, payload);
            Logger2.debug("HTTP POST request [URL: " + url + ", Payload:\n" + payload + "]");
        }

        // Each request carries a fresh random UUID in the "uuid" header; get and putJson do the
        // same.
        Request request = new Request.Builder()
            .url(url)
            .post(requestBody)
            .header("uuid", UUID.randomUUID().toString())
            .build();

        // Create callback
        Callback callback = createCallback("POST", url, responseCallback);

        // Make call
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Generic GET request method
     */
    public void get(String url, final ResponseCallback responseCallback) {
        // Create request
        Request request = new Request.Builder()
                .url(url)
                .get()
                .header("uuid", UUID.randomUUID().toString())
                .build();

        // Create callback
        Callback callback = createCallback("GET", url, responseCallback);

        // Make call
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Generic GET request method with parameters
     */
    public void getWithParams(String url, Map params, final ResponseCallback responseCallback) throws UnsupportedEncodingException {

        // The log shows the parameters before encoding.
        Logger2.debug("HTTP GET request [URL: " + url + (params != null ? ", Parameters: " + params.toString() : "") + "]");

        if (params != null) {
            StringBuilder urlBuilder = new StringBuilder(url);

            // Each key and value is turned into text with toString and form-encoded as UTF-8, so a
            // null key or value throws NullPointerException. Order follows the map's iteration
            // order.
            Iterator it = params.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry param = (Map.Entry) it.next();
                String key = URLEncoder.encode(param.getKey().toString(), "UTF-8");
                String value = URLEncoder.encode(param.getValue().toString(), "UTF-8");

                // The first pair is joined with "?" unless the URL already holds one, after which
                // "&" is used. Encoded pairs never contain "?", since URLEncoder turns it into
                // %3F. Example: "/geo" with {appkey: "a b"} becomes "/geo?appkey=a+b"; "/geo?x=1"
                // becomes "/geo?x=1&appkey=a+b".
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
        // Same request shape as postJson, with the PUT method and no form option.
        RequestBody requestBody = RequestBody.create(jsonMediaType, payload);

        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .header("uuid", UUID.randomUUID().toString())
                .build();

        // Create callback
        Callback callback = createCallback("PUT", url, responseCallback);

        // Make call
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Runs on the calling thread and blocks until the body is read, unlike the other methods,
     * which enqueue.
     */
    public Bitmap fetchBitmap(String url) throws IOException {
        Request request = new Request.Builder()
            .url(url)
            .build();

        Response response = httpClient.newCall(request).execute();

        try {
            // decodeStream returns null when the bytes are not a decodable image; the finally
            // block closes the response whether decoding returns or throws.
            return BitmapFactory.decodeStream(response.body().byteStream());
        } finally {
            response.close();
        }
    }
}
