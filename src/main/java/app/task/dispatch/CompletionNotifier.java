/*
 * Wraps an OnCompleteListener so that completion is delivered on a chosen executor. onComplete
 * checks under the lock that a callback is present and, if so, queues a CompletionRunnable. The
 * static accessors give package code the same lock and callback.
 */
package app.task.dispatch;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import java.util.concurrent.Executor;

final class CompletionNotifier implements OnCompleteListener {

    private final Executor executor;
    private final Object lock;
    private OnCompleteListener callback;

    public CompletionNotifier(Executor executor, OnCompleteListener callback) {
        this.lock = new Object();
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final void onComplete(final Task task) {
        // The lock is held only for the null check and released before queueing, so the task is
        // scheduled outside the lock.
        synchronized (lock) {
            if (callback == null) {
                return;
            }
        }
        executor.execute(new CompletionRunnable(this, task));
    }

    static OnCompleteListener getCallback(CompletionNotifier notifier) {
        return notifier.callback;
    }

    static Object getLock(CompletionNotifier notifier) {
        return notifier.lock;
    }
}
