/*
 * Holds process-wide dispatchers created once when the class loads. Only Default and IO have
 * getters; the unconfined one does not.
 */
package async.core;

public final class Dispatchers {
    public static final Dispatchers INSTANCE = new Dispatchers();
    private static final CoroutineDispatcher Default = DefaultDispatchers.create();
    private static final CoroutineDispatcher Unconfined = UnconfinedDispatcher.INSTANCE;
    private static final CoroutineDispatcher IO = kotlinx.coroutines.scheduling.c_2.l.a0();

    private Dispatchers() {
    }

    public static final CoroutineDispatcher getDefault() {
        return Default;
    }

    public static final CoroutineDispatcher getIO() {
        return IO;
    }
}
