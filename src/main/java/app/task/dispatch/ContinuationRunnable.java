/*
 * Runs a TaskImpl's continuation on a finished task's result and settles the owner from the
 * outcome. Thrown failures, cancellation and a null returned task all end the owner at once.
 * Otherwise the owner is hooked onto the returned task, so it completes when that task does.
 */
package app.task.dispatch;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

final class ContinuationRunnable implements Runnable {
    final TaskImpl owner;
    final Task result;

    ContinuationRunnable(TaskImpl owner, Task result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        Task task;
        try {
            // getResult runs first, so a failed input task surfaces here as a thrown exception
            // rather than reaching the continuation.
            task = TaskImpl.getContinuation(owner).then(result.getResult());
        } catch (RuntimeExecutionException e) {
            // The original failure is unwrapped when it is an Exception. Otherwise the wrapper
            // itself becomes the owner's exception.
            if (e.getCause() instanceof Exception) {
                owner.setException((Exception) e.getCause());
            } else {
                owner.setException(e);
            }
            return;
        } catch (CancellationException e) {
            owner.cancel();
            return;
        } catch (Exception e) {
            owner.setException(e);
            return;
        }
        if (task == null) {
            owner.setException(new NullPointerException("Continuation returned null"));
            return;
        }
        // Forward the continuation task's outcome to the owner.
        TaskImpl target = owner;
        Executor executor = ChannelRepository.directExecutor;
        // The owner is registered as success, failure and completion listener on
        // ChannelRepository.directExecutor.
        task.addOnSuccessListener(executor, target);
        task.addOnFailureListener(executor, owner);
        task.addOnCompleteListener(executor, owner);
    }
}
