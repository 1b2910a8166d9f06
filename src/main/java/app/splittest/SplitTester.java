/*
 * The chosen variant comes back through the callback, not as a return value.
 */
package app.splittest;

import app.callback.SplitTestCallback;

/**
 * Chooses the text of a local notification for its campaign.
 */
public interface SplitTester {

    void test(String text, String campaign, SplitTestCallback callback);
}
