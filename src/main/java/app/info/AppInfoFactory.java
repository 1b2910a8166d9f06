/*
 * Dagger factory for AppInfo: get() builds a new instance from the injected Context on each call,
 * while from() builds one directly over an Application's application context.
 */
package app.info;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AppInfoFactory implements Factory {

    private final Provider contextProvider;

    public AppInfoFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static AppInfoFactory create(Provider contextProvider) {
        return new AppInfoFactory(contextProvider);
    }

    public static AppInfo from(Application app) {
        return new AppInfo(app.getApplicationContext());
    }

    @Override
    public AppInfo get() {
        // The provider is raw, so its value is cast to Context here.
        return new AppInfo((Context) contextProvider.get());
    }
}
