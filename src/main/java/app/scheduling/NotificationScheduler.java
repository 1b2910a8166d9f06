/*
 * Implements SplitTester without a real split. test() answers at once, through the callback, with
 * one EncodedParam that carries the campaign as its name together with the given text. The other
 * constructor arguments are only kept in fields.
 */
package app.scheduling;

import android.app.NotificationManager;

import com.evernote.android.job.JobManager;

import app.callback.SplitTestCallback;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.splittest.SplitTester;
import app.storage.LocalStorage;
import sdk.core.EncodedParam;

/**
 * Chooses the text of a scheduled local notification. A campaign has one variant here: its
 * (URL-encoded) text, with the campaign as the name that the notification carries as its phash.
 */
public class NotificationScheduler implements SplitTester {

    private final LocalStorage storage;
    private final RestClient restClient;
    private final JobManager jobManager;
    private final NotificationManager notificationManager;
    private final UrlBuilder urlBuilder;

    public NotificationScheduler(LocalStorage storage, RestClient restClient, JobManager jobManager,
                                 NotificationManager notificationManager, UrlBuilder urlBuilder) {
        this.storage = storage;
        this.restClient = restClient;
        this.jobManager = jobManager;
        this.notificationManager = notificationManager;
        this.urlBuilder = urlBuilder;
    }

    @Override
    public void test(String text, String campaign, SplitTestCallback callback) {
        // The callback fires before test() returns, and a null text becomes an empty string, e.g.
        // test(null, "spring", cb) passes ("spring", "", null).
        callback.onResult(new EncodedParam(campaign, text != null ? text : "", null));
    }
}
