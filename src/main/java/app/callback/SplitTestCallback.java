/*
 * One-method interface, so a lambda taking an EncodedParam can implement it.
 */
package app.callback;

import sdk.core.EncodedParam;

/**
 * Hears which variant of a local notification's text to show.
 */
public interface SplitTestCallback {

    void onResult(EncodedParam param);
}
