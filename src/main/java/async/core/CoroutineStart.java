/*
 * Start modes for a coroutine block. Each mode passes the block, its receiver and the completion
 * continuation to a different starter. LAZY starts nothing here.
 */
package async.core;

import base.NoBranchMatchedException;
import continuation.Continuation;
import continuation.ContinuationStart;
import functions.Function2;
import launch.CancellableStart;
import launch.UndispatchedStart;

public enum CoroutineStart {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED;

    public final void start(Function2 block, Object receiver, Continuation completion) {
        switch (this) {
            case DEFAULT:
                CancellableStart.start(block, receiver, completion);
                break;
            case ATOMIC:
                ContinuationStart.start(block, receiver, completion);
                break;
            case UNDISPATCHED:
                UndispatchedStart.start(block, receiver, completion);
                break;
            case LAZY:
                // A lazy start runs nothing at this point. Callers can use isLazy to tell this
                // mode apart.
                break;
            default:
                throw new NoBranchMatchedException();
        }
    }

    public final boolean isLazy() {
        return this == LAZY;
    }
}
