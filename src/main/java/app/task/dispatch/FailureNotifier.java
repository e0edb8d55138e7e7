/*
 * Forwards only failures of a task to an OnFailureListener, on a given executor. A FailureRunnable
 * then rechecks the callback under the same lock before calling it.
 */
package app.task.dispatch;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import java.util.concurrent.Executor;

final class FailureNotifier implements OnCompleteListener {

    private final Executor executor;
    private final Object lock;
    private OnFailureListener callback;

    public FailureNotifier(Executor executor, OnFailureListener callback) {
        this.lock = new Object();
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        // Successful and canceled tasks return here, so only a task that failed with an exception
        // reaches the callback.
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }
        synchronized (lock) {
            if (callback == null) {
                return;
            }
        }
        // The lock is released before queueing, which is why FailureRunnable checks the callback
        // again under the lock.
        executor.execute(new FailureRunnable(this, task));
    }

    static OnFailureListener getCallback(FailureNotifier notifier) {
        return notifier.callback;
    }

    static Object getLock(FailureNotifier notifier) {
        return notifier.lock;
    }
}
