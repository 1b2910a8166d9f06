/*
 * A stateless factory for the OkHttpClient, exposed as one shared instance that the holder class
 * creates lazily on the first getInstance() call. provideHttpClient rejects a null client with a
 * NullPointerException.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class SdkConfigFactory implements Factory {

    public static SdkConfigFactory getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Every call builds a new client; nothing is cached here.
     */
    public static OkHttpClient provideHttpClient() {
        return Preconditions.checkNotNull(SdkModule.provideHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OkHttpClient get() {
        return provideHttpClient();
    }

    private abstract static class InstanceHolder {

        /**
         * Created when the holder class is first initialized, which the JVM does only once, so
         * every getInstance() call returns this same factory.
         */
        private static final SdkConfigFactory instance = new SdkConfigFactory();
    }
}
