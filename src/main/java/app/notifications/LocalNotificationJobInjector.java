/*
 * Sets the split tester and the notification displayer on a local notification job's
 * package-private fields, so that an injection component can fill them before onRunJob uses them.
 */
package app.notifications;

import app.notify.LocalNotifier;
import app.splittest.SplitTester;

public abstract class LocalNotificationJobInjector {
    public static void injectSplitTester(LocalNotificationJob localNotificationJob, SplitTester splitTester) {
        localNotificationJob.splitTester = splitTester;
    }

    public static void injectNotificationDisplayer(LocalNotificationJob localNotificationJob, LocalNotifier localNotifier) {
        localNotificationJob.notificationDisplayer = localNotifier;
    }
}
