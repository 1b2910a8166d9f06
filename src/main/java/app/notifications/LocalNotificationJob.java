/*
 * Shows a local notification after a split test picks its content. onRunJob injects the tester and
 * the displayer, then starts the test with the stored text and campaign. It blocks on a latch
 * until the callback has shown the notification, using the chosen name and value plus the stored
 * metadata and activity class name.
 */
package app.notifications;

import app.callback.SplitTestCallback;
import logging.Logger2;
import app.notify.LocalNotifier;
import app.splittest.SplitTester;
import sdk.core.EncodedParam;
import sdk.core.SdkImpl;
import sdk.core.SdkInstance;

import com.evernote.android.job.Job;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.CountDownLatch;

public class LocalNotificationJob extends Job {
    SplitTester splitTester;
    LocalNotifier notificationDisplayer;

    @Override
    protected Result onRunJob(Params params) {
        inject();
        PersistableBundleCompat extras = params.getExtras();
        String text = extras.getString("OL_TEXT", null);
        String campaign = extras.getString("CAMPAIGN", null);
        // A count of one makes the job thread wait until the split-test callback fires once; if it
        // never fires, await blocks indefinitely.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        this.splitTester.test(text, campaign, new SplitTestCallback() {
            @Override
            public void onResult(EncodedParam encodedParam) {
                String name = encodedParam.getName();
                String value = encodedParam.getValue();
                PersistableBundleCompat persistableBundle = extras.getPersistableBundleCompat("METADATA");
                String activityClassName = extras.getString("NOTIFICATION_ACTIVITY_CLASS_NAME", null);
                LocalNotificationJob.this.notificationDisplayer.showLocalNotification(value, persistableBundle, name, activityClassName);
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException unused) {
            // Interruption is only logged; the job still returns SUCCESS.
            Logger2.warn("Local notification job was interrupted during split test. Notification may not be delivered!");
        }
        return Result.SUCCESS;
    }

    protected void inject() {
        ((SdkImpl) SdkInstance.getInstance()).getComponent().injectNotificationJob(this);
    }
}
