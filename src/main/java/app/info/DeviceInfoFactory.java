/*
 * Dagger factory that builds a new DeviceInfo over the provided Context on each get(); create()
 * and the constructor build the same factory.
 */
package app.info;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceInfoFactory implements Factory {

    private final Provider contextProvider;

    public DeviceInfoFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DeviceInfoFactory create(Provider contextProvider) {
        return new DeviceInfoFactory(contextProvider);
    }

    @Override
    public DeviceInfo get() {
        return new DeviceInfo((Context) contextProvider.get());
    }
}
