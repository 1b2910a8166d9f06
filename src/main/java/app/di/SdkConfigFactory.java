package app.di;

import C2.z_2;

/**
 * Keeps no state, so one shared instance serves all callers. The holder class creates it on the
 * first getInstance() call.
 */
public final class SdkConfigFactory implements f2.b_2 {

    public static SdkConfigFactory getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Every call builds a new config; nothing is cached here.
     */
    public static z_2 provideConfig() {
        return (z_2) f2.d_2.d(SdkModule.provideDefaultConfig());
    }

    @Override
    public z_2 get() {
        return provideConfig();
    }

    private abstract static class InstanceHolder {

        private static final SdkConfigFactory instance = new SdkConfigFactory();
    }
}
