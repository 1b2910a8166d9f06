/*
 * Looks up the Android NotificationManager system service through SdkModule, reading the context
 * provider on each get(). Nothing is cached, so every get() repeats the lookup. The static provide
 * method can also be called directly with a Context.
 */
package app.di;

import dagger.internal.Factory;
import javax.inject.Provider;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerFactory implements Factory {

    private final Provider contextProvider;

    public NotificationManagerFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static NotificationManagerFactory create(
            Provider contextProvider) {
        return new NotificationManagerFactory(contextProvider);
    }

    public static NotificationManager provideNotificationManager(Context context) {
        return SdkModule.provideNotificationManager(context);
    }

    @Override
    public NotificationManager get() {
        return provideNotificationManager((Context) contextProvider.get());
    }
}
