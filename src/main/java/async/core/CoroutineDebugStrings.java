/*
 * Builds short debug strings: a class's simple name, an object's identity hash in hex, and a
 * continuation label. The label falls back to the class name when the continuation's own toString
 * throws.
 */
package async.core;

import base.Failures;
import base.Result;
import continuation.Continuation;

public abstract class CoroutineDebugStrings {
    public static final String getClassSimpleName(Object obj) {
        return obj.getClass().getSimpleName();
    }

    public static final String toHexIdentityString(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static final String toDebugString(Continuation continuation) {
        Object result;
        if (continuation instanceof DispatchedContinuation) {
            return continuation.toString();
        }
        try {
            Result.Companion companion = Result.Companion;
            // The try catches any throwable from the continuation's toString. The failure is
            // wrapped so the check below can tell the two outcomes apart.
            result = Result.wrap(continuation + "@" + toHexIdentityString(continuation));
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = Result.wrap(Failures.create(e));
        }
        if (Result.exceptionOrNull(result) == null) {
            return (String) result;
        }
        // Reached only when building the label failed. The class name is used instead, but the
        // label still ends in the same hex identity.
        return continuation.getClass().getName() + "@" + toHexIdentityString(continuation);
    }
}
