package app.task.dispatch;

final class FailureRunnable implements Runnable {
    final FailureNotifier owner;
    final DisconnectedState result;

    FailureRunnable(FailureNotifier owner, DisconnectedState result) {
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
                // The exception is passed through S4.p_2.k before the cast; the callback gets that
                // result as an Exception.
                FailureNotifier.getCallback(owner).onFailure((Exception) S4.p_2.k(result.getException()));
            }
        }
    }
}
