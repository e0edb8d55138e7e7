/*
 * Checks that SuccessNotifier and FailureNotifier, used as completion listeners on Play services
 * Tasks, pass only their own kind of outcome to the wrapped listener through the given executor.
 * Each notifier sees a successful, a failed and a cancelled task, and cancellation reaches
 * neither.
 */
package app.task.dispatch

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.Executor

class DispatchTest {

    /**
     * Runs each callback on the calling thread, so the lists are filled before the assertions.
     */
    private val direct = Executor { it.run() }

    @Test
    fun successNotifierForwardsOnlySuccessfulTasks() {
        val seen = mutableListOf<Any?>()
        val notifier = SuccessNotifier(direct, OnSuccessListener<Any?> { seen += it })
        notifier.onComplete(Tasks.forResult("ok"))
        notifier.onComplete(Tasks.forException<Any>(IllegalStateException()))
        notifier.onComplete(Tasks.forCanceled<Any>())
        assertEquals(listOf<Any?>("ok"), seen)
    }

    @Test
    fun failureNotifierSkipsSuccessAndCancellation() {
        val seen = mutableListOf<Exception>()
        val notifier = FailureNotifier(direct, OnFailureListener { seen += it })
        val failure = IllegalStateException()
        notifier.onComplete(Tasks.forResult("ok"))
        notifier.onComplete(Tasks.forCanceled<Any>())
        notifier.onComplete(Tasks.forException<Any>(failure))
        assertEquals(listOf<Exception>(failure), seen)
    }
}
