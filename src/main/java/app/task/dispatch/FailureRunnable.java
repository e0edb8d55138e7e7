package app.task.dispatch;

import com.google.android.gms.tasks.Task;

final class FailureRunnable implements Runnable {
    final FailureNotifier owner;
    final Task result;

    FailureRunnable(FailureNotifier owner, Task result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // Holding the owner's lock keeps the callback check and the call atomic against changes to
        // the callback field.
        synchronized (FailureNotifier.getLock(this.owner)) {
            FailureNotifier owner = this.owner;
            if (FailureNotifier.getCallback(owner) != null) {
                // The exception is passed through Objects.requireNonNull before the cast; the callback gets that
                // result as an Exception.
                FailureNotifier.getCallback(owner).onFailure((Exception) java.util.Objects.requireNonNull(result.getException()));
            }
        }
    }
}
