/*
 * Starts or resumes coroutines through their interceptor with cancellation support, routing a
 * failure in that step to a completion continuation. Each entry point creates or takes a
 * continuation, intercepts it and resumes it with Unit. If that throws, resumeWithException passes
 * the failure to the completion and then rethrows it to the caller.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter {

    private static final void resumeWithException(Continuation continuation, Throwable e) {
        // A DispatchException wraps an error raised by the dispatcher, so its cause is what the
        // completion receives and what is rethrown.
        if (e instanceof DispatchException) {
            e = ((DispatchException) e).getCause();
        }
        continuation.resumeWith(ResultKt.createFailure(e));
        throw sneakyThrow(e);
    }

    public static final void startCoroutine(Function1 block, Continuation continuation) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, continuation)), Unit.INSTANCE);
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }

    public static final void startCoroutineWithReceiver(Function2 block, Object receiver, Continuation continuation) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, continuation)), Unit.INSTANCE);
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }

    /**
     * Unlike the two starters, the continuation resumed here and the one told of a failure can
     * differ.
     */
    public static final void resumeIntercepted(Continuation continuation, Continuation completion) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(continuation), Unit.INSTANCE);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Rethrows any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
