package app.task.dispatch;

import java.util.concurrent.Executor;

final class FailureNotifier implements OnCompleteListener {

    private final Executor executor;
    private final Object lock;
    private EventType callback;

    public FailureNotifier(Executor executor, EventType callback) {
        this.lock = new Object();
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final void onComplete(DisconnectedState task) {
        // Only failed tasks are forwarded; success and cancellation both return early, so
        // cancelled tasks never reach onFailure.
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }
        synchronized (lock) {
            if (callback == null) {
                return;
            }
        }
        // Scheduling happens outside the lock; the runnable re-checks the callback under the same
        // lock before calling it.
        executor.execute(new FailureRunnable(this, task));
    }

    static EventType getCallback(FailureNotifier notifier) {
        return notifier.callback;
    }

    static Object getLock(FailureNotifier notifier) {
        return notifier.lock;
    }
}
