package async.core;

/**
 * An error carrying a message and the throwable that caused it.
 */
public final class DiagnosticError extends Error {

    /**
     * Extends Error, so catch (Exception) blocks do not catch it.
     */
    public DiagnosticError(String message, Throwable cause) {
        super(message, cause);
    }
}
