/*
 * Abstract checked exception base: the public constructor requires a non-empty detail message,
 * while subclasses may use the protected constructor to create one with no message.
 */
package app.error;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A generic base exception which allows a detail message to be added.
 *
 */
public abstract class DetailMessageException extends Exception {

    /**
     * Constructs a new instance with the provided detail message.
     */
    public DetailMessageException(String message) {
        super(message);
        // The check can only run after super(), because the superclass call must come first; an
        // empty message makes the constructor throw instead of returning an exception.
        Preconditions.checkNotEmpty(message, "Detail message must not be empty");
    }

    /**
     * Protected default constructor for subclasses.
     */
    protected DetailMessageException() {
        super();
    }
}
