/*
 * Mirrors a Task that a continuation returned into a Task of its own. Acting as success, failure
 * and complete listener, it copies a result or an exception into a TaskCompletionSource and turns
 * a cancellation into cancelling that source's token. getTask hands out the mirrored task at once,
 * before any outcome exists. Every setter uses a try-variant, so the first outcome to arrive wins
 * and later ones are ignored instead of throwing.
 */
package app.task.dispatch;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The task a success continuation produces: it takes over the outcome of the task that the
 * continuation returns (see ContinuationRunnable).
 */
final class TaskImpl implements OnSuccessListener, OnFailureListener, OnCompleteListener {

    private final SuccessContinuation continuation;
    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    /**
     * The source is built on the token, so cancelling the token cancels the mirrored task, unless
     * that task already has an outcome.
     */
    private final TaskCompletionSource source = new TaskCompletionSource(cancellation.getToken());

    TaskImpl(SuccessContinuation continuation) {
        this.continuation = continuation;
    }

    static SuccessContinuation getContinuation(TaskImpl owner) {
        return owner.continuation;
    }

    Task getTask() {
        return source.getTask();
    }

    void setException(Exception e) {
        // trySetException returns false instead of throwing when the task has already completed,
        // so a failure that arrives after a result or a cancellation is dropped.
        source.trySetException(e);
    }

    void cancel() {
        cancellation.cancel();
    }

    @Override
    public void onSuccess(Object result) {
        // Like trySetException, trySetResult ignores a result that arrives after another outcome
        // has already been set.
        source.trySetResult(result);
    }

    @Override
    public void onFailure(Exception e) {
        setException(e);
    }

    @Override
    public void onComplete(Task task) {
        // Success and failure have their own listeners; only a cancellation is taken over here.
        if (task.isCanceled()) {
            cancel();
        }
    }
}
