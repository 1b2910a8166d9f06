package app.notifications;

import app.callback.SplitTestCallback;
import app.logging.Logger2;
import app.notify.LocalNotifier;
import app.splittest.SplitTester;
import sdk.core.EncodedParam;
import sdk.core.SdkImpl;
import sdk.core.SdkInstance;

import com.evernote.android.job.Job;

import java.util.concurrent.CountDownLatch;

public class LocalNotificationJob extends Job {
    SplitTester splitTester;
    LocalNotifier notificationDisplayer;

    @Override
    protected Result onRunJob(Params params) {
        inject();
        c0.b_2 extras = params.a();
        String string = extras.c("OL_TEXT", null);
        String string2 = extras.c("CAMPAIGN", null);
        // Count of 1, so the job waits until the callback has shown the notification.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        this.splitTester.test(string, string2, new SplitTestCallback() {
            @Override
            public void onResult(EncodedParam encodedParam) {
                String name = encodedParam.getName();
                String value = encodedParam.getValue();
                // Metadata and activity class name are read only when the callback fires.
                c0.b_2 persistableBundle = extras.b("METADATA");
                String string = extras.c("NOTIFICATION_ACTIVITY_CLASS_NAME", null);
                LocalNotificationJob.this.notificationDisplayer.showLocalNotification(value, persistableBundle, name, string);
                countDownLatch.countDown();
            }
        });
        try {
            // Waits without a timeout for the callback.
            countDownLatch.await();
        } catch (InterruptedException unused) {
            Logger2.warn("Local notification job was interrupted during split test. Notification may not be delivered!");
        }
        // Success is returned even after an interruption.
        return Result.SUCCESS;
    }

    protected void inject() {
        ((SdkImpl) SdkInstance.get()).getComponent().injectLocalNotificationJob(this);
    }
}
