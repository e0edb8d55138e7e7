/*
 * When run, hands a finished Task to the notifier's current callback. The notifier's lock is held
 * for the whole delivery, so the callback runs while the lock is held, and a callback that is null
 * by the time run starts is never invoked.
 */
package app.task.dispatch;

import com.google.android.gms.tasks.Task;

final class CompletionRunnable implements Runnable {
    final CompletionNotifier owner;
    final Task result;

    CompletionRunnable(CompletionNotifier owner, Task result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // Re-checks the callback under the owner's lock, since it may have changed after
        // scheduling.
        synchronized (CompletionNotifier.getLock(this.owner)) {
            CompletionNotifier owner = this.owner;
            // A null callback means there is nothing to notify, and the result is dropped without
            // any error.
            if (CompletionNotifier.getCallback(owner) != null) {
                CompletionNotifier.getCallback(owner).onComplete(result);
            }
        }
    }
}
