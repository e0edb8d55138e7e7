/*
 * Delivers a task's result to its SuccessNotifier's callback on whichever thread runs it.
 */
package app.task.dispatch;

import com.google.android.gms.tasks.Task;

final class SuccessRunnable implements Runnable {
    final SuccessNotifier owner;
    final Task result;

    SuccessRunnable(SuccessNotifier owner, Task result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // The lock is shared with SuccessNotifier, and the callback is read while holding it, so a
        // null callback at run time skips delivery.
        synchronized (SuccessNotifier.getLock(this.owner)) {
            SuccessNotifier owner = this.owner;
            if (SuccessNotifier.getCallback(owner) != null) {
                SuccessNotifier.getCallback(owner).onSuccess(result.getResult());
            }
        }
    }
}
