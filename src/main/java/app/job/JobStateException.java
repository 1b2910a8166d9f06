/*
 * IllegalStateException subclass built only from a message, catchable by its own type.
 */
package app.job;

public class JobStateException extends IllegalStateException {
    public JobStateException(String message) {
        super(message);
    }
}
