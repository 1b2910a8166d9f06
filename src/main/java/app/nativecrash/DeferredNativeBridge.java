/*
 * Wraps a NativeSessionBridge that may not exist yet. The delegate reference starts empty and is
 * filled by the callback the constructor registers through nativeProvider's a method. Until then,
 * the query methods answer with empty file locations or false. openSession does not use the stored
 * delegate. Instead, it registers its own callback and opens the session on the bridge obtained
 * from the provider handed to that callback.
 */
package app.nativecrash;

import O0.f_2;
import T0.C_2;
import j1.a_2;
import j1.b_2;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredNativeBridge implements NativeSessionBridge {

    /**
     * Shared instance whose getters all return null; callers receive it instead of null while no
     * delegate is set.
     */
    private static final NativeFileLocations emptyLocations = new EmptyFileLocations();

    /**
     * Null until onDelegateAvailable runs; an AtomicReference so a value set on one thread is seen
     * by readers on others.
     */
    private final AtomicReference<NativeSessionBridge> delegate = new AtomicReference<>(null);

    private final a_2 nativeProvider;

    public DeferredNativeBridge(a_2 nativeProvider) {
        this.nativeProvider = nativeProvider;
        final DeferredNativeBridge bridge = this;
        nativeProvider.a(bridge::onDelegateAvailable);
    }

    private void onDelegateAvailable(b_2 provider) {
        f_2.f().b("Crashlytics native component now available.");
        // The cast throws ClassCastException if the provider yields something other than a
        // NativeSessionBridge.
        delegate.set((NativeSessionBridge) provider.get());
    }

    /**
     * Static so the registered lambda captures only the session arguments; it forwards them to the
     * bridge from the callback's provider, not the delegate field.
     */
    private static void openDeferredSession(
            String sessionId,
            String generator,
            long startTimeEpochSecond,
            C_2 sessionSettingsData,
            b_2 provider) {
        ((NativeSessionBridge) provider.get())
                .openSession(sessionId, generator, startTimeEpochSecond, sessionSettingsData);
    }

    @Override
    public NativeFileLocations getFileLocations(String sessionId) {
        final NativeSessionBridge current = delegate.get();
        // Callers always get a non-null locations object, but every directory is null before the
        // delegate arrives.
        return current == null ? emptyLocations : current.getFileLocations(sessionId);
    }

    @Override
    public boolean isAvailable() {
        final NativeSessionBridge current = delegate.get();
        return current != null && current.isAvailable();
    }

    @Override
    public void openSession(
            String sessionId,
            String generator,
            long startTimeEpochSecond,
            C_2 sessionSettingsData) {
        f_2.f().i("Deferring native open session: " + sessionId);
        // The four arguments are captured in the lambda; the actual open happens only when
        // nativeProvider invokes the callback.
        nativeProvider.a(provider -> openDeferredSession(
                sessionId, generator, startTimeEpochSecond, sessionSettingsData, provider));
    }

    @Override
    public boolean hasCrashSession(String sessionId) {
        final NativeSessionBridge delegate = this.delegate.get();
        // Reports false, not an error, while no delegate has been set.
        return delegate != null && delegate.hasCrashSession(sessionId);
    }

    private static final class EmptyFileLocations implements NativeFileLocations {
        @Override
        public File getCrashDir() {
            return null;
        }

        @Override
        public File getNativeDir() {
            return null;
        }

        @Override
        public File getSessionsDir() {
            return null;
        }

        @Override
        public File getMetadataDir() {
            return null;
        }

        @Override
        public File getMinidumpDir() {
            return null;
        }

        @Override
        public File getDeviceDir() {
            return null;
        }
    }
}
