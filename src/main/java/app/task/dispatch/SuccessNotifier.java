/*
 * Forwards a successful task's result to an OnSuccessListener on a given executor. onComplete
 * ignores unsuccessful tasks and queues a SuccessRunnable, which calls the listener under the
 * shared lock.
 */
package app.task.dispatch;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import java.util.concurrent.Executor;

final class SuccessNotifier implements OnCompleteListener {

    private final Executor executor;
    private final Object lock;
    private OnSuccessListener callback;

    public SuccessNotifier(Executor executor, OnSuccessListener callback) {
        this.lock = new Object();
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        // Failed and canceled tasks fall through with no call.
        if (task.isSuccessful()) {
            synchronized (lock) {
                if (callback == null) {
                    return;
                }
            }
            // The work is queued after the lock is released, so SuccessRunnable checks the
            // callback again before using it.
            executor.execute(new SuccessRunnable(this, task));
        }
    }

    static OnSuccessListener getCallback(SuccessNotifier notifier) {
        return notifier.callback;
    }

    static Object getLock(SuccessNotifier notifier) {
        return notifier.lock;
    }
}
