package app.coroutine;

import Ka.l_2;
import Ka.p_2;

import bb.i_2;

import kotlinx.coroutines.DispatchException;

import unsigned.I_2;
import unsigned.t_2;
import unsigned.u_2;

import za.e_2;

public abstract class CoroutineStarter {

    /**
     * A DispatchException is unwrapped to its cause first. The failure is then delivered to the
     * continuation and also rethrown, so the caller sees it both ways.
     */
    private static final void resumeWithException(e_2 continuation, Throwable e) {
        if (e instanceof DispatchException) {
            e = ((DispatchException) e).getCause();
        }
        continuation.q(t_2.b(u_2.a(e)));
        // sneakyThrow never returns. The throw keyword only tells the compiler that control ends
        // here.
        throw sneakyThrow(e);
    }

    public static final void startCoroutine(l_2 block, e_2 continuation) {
        try {
            // Any failure while creating, intercepting or starting the coroutine goes through
            // resumeWithException instead of escaping unreported.
            i_2.b(Aa.b_2.d(Aa.b_2.a(block, continuation)), t_2.b(I_2.a));
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }

    public static final void startCoroutineWithReceiver(p_2 block, Object receiver, e_2 continuation) {
        try {
            i_2.b(Aa.b_2.d(Aa.b_2.b(block, receiver, continuation)), t_2.b(I_2.a));
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }

    public static final void resumeIntercepted(e_2 continuation, e_2 completion) {
        try {
            i_2.b(Aa.b_2.d(continuation), t_2.b(I_2.a));
        } catch (Throwable e) {
            // Failures are reported to completion, not to the continuation being resumed.
            resumeWithException(completion, e);
        }
    }

    // Rethrows any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
