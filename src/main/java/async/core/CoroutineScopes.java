package async.core;

import continuation.CoroutineContext;

public abstract class CoroutineScopes {
    // adds a new job to the context when it has none
    public static final CoroutineScope createScope(CoroutineContext context) {
        // A context that already holds a Job is passed through unwrapped and unchanged.
        return new kotlinx.coroutines.internal.d_2(context.get(Job.KEY) == null ? context.plus(Jobs.create((Job) null, 1, (Object) null)) : context);
    }
}
