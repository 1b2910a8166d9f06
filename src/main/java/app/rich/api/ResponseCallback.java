package app.rich.api;

import java.io.IOException;

/**
 * Generic Response callback
 *
 */
public interface ResponseCallback {
    /**
     * Called if there is a network failure
     *
     * @param e the failure
     */
    void onFailure(IOException e);

    /**
     * Called if there is an unexpected response from the server
     *
     * @param responseString returned response
     * @param responseCode response HTTP code
     */
    void onUnexpectedResponse(String responseString, int responseCode);
}
