/*
 * Callback that hands a parsed interstitial message from the asynchronous fetch back to the code
 * that asked for the placement.
 */
package app.interstitial;

interface InterstitialListener {
    void onMessageReceived(InterstitialMessage message);
}
