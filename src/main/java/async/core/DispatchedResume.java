/*
 * Resumes a continuation with a result. A DispatchedContinuation takes one of three paths: it is
 * handed to its dispatcher, queued on the current thread's event loop, or run at once inside an
 * unconfined section of that loop. Any other continuation is resumed directly with the result.
 */
package async.core;

import base.Failures;
import base.Result;
import base.Unit;
import continuation.Continuation;
import continuation.CoroutineContext;

import java.util.concurrent.CancellationException;

public abstract class DispatchedResume {
    private static final kotlinx.coroutines.internal.l_2 UNDEFINED = new kotlinx.coroutines.internal.l_2("UNDEFINED");
    public static final kotlinx.coroutines.internal.l_2 REUSABLE_CLAIMED = new kotlinx.coroutines.internal.l_2("REUSABLE_CLAIMED");

    public static final kotlinx.coroutines.internal.l_2 getUNDEFINED() {
        return UNDEFINED;
    }

    public static final void resumeWith(Continuation continuation, Object result) {
        if (continuation instanceof DispatchedContinuation) {
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) continuation;
            Object state = CompletionState.toState(result);
            // Dispatch path: the state is stored on the continuation and resumeMode is set to 1
            // before dispatch. The dispatcher only receives the continuation object, not the
            // result.
            if (dispatchedContinuation.dispatcher.isDispatchNeeded(dispatchedContinuation.getContext())) {
                dispatchedContinuation.value = state;
                dispatchedContinuation.resumeMode = 1;
                dispatchedContinuation.dispatcher.dispatch(dispatchedContinuation.getContext(), dispatchedContinuation);
                return;
            }
            EventLoop eventLoop = ThreadLocalEventLoop.INSTANCE.getEventLoop();
            // If the event loop accepts unconfined work, the resume is queued there with the same
            // stored state instead of running now.
            if (eventLoop.canDispatchUnconfined()) {
                dispatchedContinuation.value = state;
                dispatchedContinuation.resumeMode = 1;
                eventLoop.dispatchUnconfined(dispatchedContinuation);
                return;
            }
            // Otherwise the resume runs inline. The normal path and both catch paths below each
            // call endUnconfined(true) to close this section.
            eventLoop.beginUnconfined(true);
            try {
                Job job = (Job) dispatchedContinuation.getContext().get(Job.KEY);
                // A missing Job counts as active. If the job is no longer active, the continuation
                // is resumed with the job's cancellation exception as a failure instead of the
                // given result.
                if (job == null || job.isActive()) {
                    CoroutineContext context = dispatchedContinuation.getContext();
                    // The value returned here is passed back in the finally block. That second
                    // call runs even when the inner resume throws.
                    Object oldValue = kotlinx.coroutines.internal.p_2.c(context, dispatchedContinuation.countOrElement);
                    try {
                        dispatchedContinuation.continuation.resumeWith(result);
                        Unit unit = Unit.INSTANCE;
                    } finally {
                        kotlinx.coroutines.internal.p_2.a(context, oldValue);
                    }
                } else {
                    CancellationException cancellation = job.getCancellationException();
                    Result.Companion companion = Result.Companion;
                    dispatchedContinuation.resumeWith(Result.wrap(Failures.create(cancellation)));
                }
                // Drains queued unconfined tasks until processNextUnconfined returns false, so
                // work queued during the resume runs before the section ends.
                do {
                } while (eventLoop.processNextUnconfined());
                eventLoop.endUnconfined(true);
            } catch (Throwable e) {
                // A throwable from the resume or the drain goes to resumeWithException. If that
                // also throws, the section is still ended before rethrowing.
                try {
                    dispatchedContinuation.resumeWithException(e, (Throwable) null);
                    eventLoop.endUnconfined(true);
                } catch (Throwable e2) {
                    eventLoop.endUnconfined(true);
                    throw e2;
                }
            }
        } else {
            continuation.resumeWith(result);
        }
    }
}
