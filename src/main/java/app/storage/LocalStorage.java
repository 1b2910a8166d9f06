/*
 * Wraps one private SharedPreferences file with typed getters and setters, each reading or writing
 * its own key. Setters use apply(), so the in-memory value changes at once and the disk write
 * happens in the background. Some values are derived rather than stored: the tracking id falls
 * back to the device id, the config path comes from the app key, and the average session length
 * divides a stored total by a stored count. The constructor records itself as the static instance
 * that getInstance returns.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's one settings store: the app's options, its ids (device, tracking, session), the
 * notification settings, pending push tokens and the inbox sync time live in one preferences
 * file; the current activity and the app-open flags live in memory for the process.
 */
public class LocalStorage {

    private static final String PREFS = "com.pribelix.android.sdk";
    private static final String LIB_VERSION = "2.0.0";

    private final SharedPreferences prefs;
    /**
     * Weak, so the store does not keep a finished activity alive; it starts empty, so
     * getCurrentActivity returns null until an activity is set.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Kept only in memory, so it resets to false with each new process.
     */
    private boolean appOpenShown;

    private static LocalStorage instance;

    public LocalStorage(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        instance = this;
    }

    /**
     * The running SDK's store, or a new one over the same file before the SDK has started.
     */
    public static synchronized LocalStorage getInstance(Context context) {
        // Synchronized against concurrent callers; a store created here also registers itself, so
        // the next call reuses it.
        return instance != null ? instance : new LocalStorage(context);
    }

    // app options

    public void setAppKey(String appKey) {
        prefs.edit().putString("app_key", appKey).apply();
    }

    public String getAppKey() {
        return prefs.getString("app_key", "");
    }

    /**
     * The config's path under the config host: one config per app key.
     */
    public String getConfigUrl() {
        // E.g. the app key "abc" gives "abc/config"; with no key set the result is "/config".
        return getAppKey() + "/config";
    }

    public void setSmallIcon(int smallIcon) {
        prefs.edit().putInt("small_icon", smallIcon).apply();
    }

    public int getSmallIcon() {
        return prefs.getInt("small_icon", 0);
    }

    public void setAccentColor(int accentColor) {
        prefs.edit().putInt("accent_color", accentColor).apply();
    }

    public int getAccentColor() {
        return prefs.getInt("accent_color", -1);
    }

    public void enableDeepLinks() {
        prefs.edit().putBoolean("deep_links_enabled", true).apply();
    }

    public void setDeepLinkUrl(String url) {
        prefs.edit().putString("deep_link_url", url).apply();
    }

    public void setNotificationTitle(String title) {
        prefs.edit().putString("notification_title", title).apply();
    }

    public void setNotificationBody(String body) {
        prefs.edit().putString("notification_body", body).apply();
    }

    /**
     * Saved and read ({@link #getChannelId()}) under one key.
     */
    public void setNotificationChannelId(String channelId) {
        prefs.edit().putString("notification_channel_id", channelId).apply();
    }

    public String getChannelId() {
        return prefs.getString("notification_channel_id", null);
    }

    /**
     * A new id for each notification shown, so one never replaces another.
     */
    public synchronized int getNotificationId() {
        // The counter starts from 1000, so the first id is 1001. Synchronized, so two callers on
        // one store never get the same id, and apply() updates memory before this returns.
        int id = prefs.getInt("notification_id", 1000) + 1;
        prefs.edit().putInt("notification_id", id).apply();
        return id;
    }

    /**
     * Both version getters return the same library constant.
     */
    public String getVersionName() {
        return LIB_VERSION;
    }

    public String getLibVersion() {
        return LIB_VERSION;
    }

    // ids

    /**
     * Made once per installation.
     */
    public synchronized String getDeviceId() {
        // Synchronized, so concurrent first calls cannot each create and save a different id.
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The id the server knows this user by; the device id until the app names another.
     */
    public String getTrackingId() {
        String trackingId = prefs.getString("tracking_id", null);
        // Falls through to getDeviceId, which creates and saves a device id if none exists yet.
        return trackingId != null ? trackingId : getDeviceId();
    }

    public String getPrevTrackingId() {
        // Returns an empty string, not null, when there is no previous id; the portfolio getters
        // below return null instead.
        return prefs.getString("prev_tracking_id", "");
    }

    /**
     * The inbox is kept per user, under the tracking id.
     */
    public String getUserId() {
        return getTrackingId();
    }

    public String getPortfolioAppKey() {
        return prefs.getString("portfolio_app_key", null);
    }

    public String getPortfolioTrackingId() {
        return prefs.getString("portfolio_tracking_id", null);
    }

    public String getPrevPortfolioTrackingId() {
        return prefs.getString("prev_portfolio_tracking_id", null);
    }

    // session

    public void setSessionId(String sessionId) {
        prefs.edit().putString("session_id", sessionId).apply();
    }

    public String getSessionId() {
        return prefs.getString("session_id", "");
    }

    public void setSessionStart(long time) {
        prefs.edit().putLong("session_start", time).apply();
    }

    public long getSessionStart() {
        return prefs.getLong("session_start", 0);
    }

    public void setLastInteractionTime(long time) {
        prefs.edit().putLong("last_interaction_time", time).apply();
    }

    public long getLastInteractionTime() {
        return prefs.getLong("last_interaction_time", 0);
    }

    public void addSessionLength(int seconds) {
        // Total seconds and session count change in one edit, so the average never sees one
        // updated without the other.
        prefs.edit()
                .putLong("session_total", prefs.getLong("session_total", 0) + seconds)
                .putInt("session_count", prefs.getInt("session_count", 0) + 1)
                .apply();
    }

    public int getSessionCount() {
        return prefs.getInt("session_count", 0);
    }

    public int getAverageSessionLength() {
        int count = prefs.getInt("session_count", 0);
        // Uses integer division, and gives 0 when there are no sessions: 125 s over 2 sessions
        // gives 62.
        return count == 0 ? 0 : (int) (prefs.getLong("session_total", 0) / count);
    }

    // inbox

    public Date getLastSyncTime() {
        // A stored -1 marks never synced and reads as null.
        long time = prefs.getLong("inbox_last_sync", -1);
        return time < 0 ? null : new Date(time);
    }

    public void setLastSyncTime(Date date) {
        // A null date throws here, from getTime().
        prefs.edit().putLong("inbox_last_sync", date.getTime()).apply();
    }

    // push tokens

    public Set<String> getPendingTokens() {
        // The set that preferences return must not be modified, so callers get a copy they can
        // change freely; it is empty when nothing is pending.
        return new HashSet<>(prefs.getStringSet("pending_tokens", new HashSet<String>()));
    }

    /**
     * Synchronized read-modify-write, so two concurrent adds on one store both survive; adding a
     * token that is already pending changes nothing.
     */
    public synchronized void addPendingToken(String token) {
        Set<String> tokens = getPendingTokens();
        tokens.add(token);
        prefs.edit().putStringSet("pending_tokens", tokens).apply();
    }

    public synchronized void removePendingToken(String token) {
        Set<String> tokens = getPendingTokens();
        // Removing a token that is not pending leaves the set as it was.
        tokens.remove(token);
        prefs.edit().putStringSet("pending_tokens", tokens).apply();
    }

    public String getPushToken() {
        // Empty when no token is stored; PushRegistrar compares each new token against this value.
        return prefs.getString("push_token", "");
    }

    public void setPushToken(String token) {
        prefs.edit().putString("push_token", token).apply();
    }

    // the running app

    public void setCurrentActivity(Activity activity) {
        // Replaces the reference on each call; passing null clears it.
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public boolean isAppOpenShown() {
        return appOpenShown;
    }

    public void setAppOpenShown(boolean shown) {
        appOpenShown = shown;
    }

    public boolean isAppOpenSuppressed() {
        return prefs.getBoolean("app_open_suppressed", false);
    }

    public void setAppOpenPending(boolean pending) {
    }
}
