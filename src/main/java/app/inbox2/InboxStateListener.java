/*
 * Callback pair that a banner calls around putting its content view in place.
 */
package app.inbox2;

/**
 * Hears the banner draw its content: before and after the view goes in.
 */
public interface InboxStateListener {

    void onRenderStart();

    void onRenderEnd();
}
