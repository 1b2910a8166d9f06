/*
 * IllegalStateException subclass built either from a message or by wrapping another throwable as
 * its cause.
 */
package app.job;

public class JobWrapperException extends IllegalStateException {
    public JobWrapperException(String message) {
        super(message);
    }

    public JobWrapperException(Throwable cause) {
        super(cause);
    }
}
