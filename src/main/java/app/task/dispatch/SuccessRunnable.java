package app.task.dispatch;

final class SuccessRunnable implements Runnable {
    final SuccessNotifier owner;
    final DisconnectedState result;

    SuccessRunnable(SuccessNotifier owner, DisconnectedState result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // Re-checks the callback under the owner's lock, since it may have changed after
        // scheduling.
        synchronized (SuccessNotifier.getLock(this.owner)) {
            SuccessNotifier owner = this.owner;
            if (SuccessNotifier.getCallback(owner) != null) {
                SuccessNotifier.getCallback(owner).onSuccess(result.getResult());
            }
        }
    }
}
