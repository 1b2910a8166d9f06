package app.job;

public class JobWrapperException extends IllegalStateException {
    public JobWrapperException(String str) {
        super(str);
    }

    /**
     * Keeps the given throwable as the cause.
     */
    public JobWrapperException(Throwable th) {
        super(th);
    }
}
