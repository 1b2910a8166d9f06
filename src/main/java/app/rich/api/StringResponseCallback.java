package app.rich.api;

/**
 * Response callback that receives the response as a string
 *
 */
public interface StringResponseCallback extends ResponseCallback {
    /**
     * Runs on the main looper with the raw body of a successful response.
     */
    void onStringSuccess(String response);
}
