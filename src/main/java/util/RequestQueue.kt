/*
 * Extends ThreadPoolExecutor with one core and one maximum thread and an unbounded queue. It
 * records every Future created by submit, so cancelAll can reach both queued and running tasks.
 */
package util

import app.sendbird.util.NamedThreadFactory
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RunnableFuture
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * A single worker that runs its tasks one at a time in submission order and can cancel every task
 * not finished yet.
 */
internal class RequestQueue(threadNamePrefix: String) : ThreadPoolExecutor(
    1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue(), NamedThreadFactory(threadNamePrefix)
) {
    private val pending = mutableSetOf<Future<*>>()

    /**
     * Tasks given through submit pass through newTaskFor and are tracked; tasks given through
     * execute are not.
     */
    override fun <T> newTaskFor(callable: java.util.concurrent.Callable<T>): RunnableFuture<T> =
        super.newTaskFor(callable).also { track(it) }

    override fun <T> newTaskFor(runnable: Runnable, value: T): RunnableFuture<T> =
        super.newTaskFor(runnable, value).also { track(it) }

    @Synchronized
    private fun track(future: Future<*>) {
        // Done futures are dropped on each new task, so the set doesn't grow.
        pending.removeAll { it.isDone }
        pending.add(future)
    }

    /**
     * Cancels every task not finished yet; with [mayInterrupt] a running task is interrupted too.
     */
    @Synchronized
    fun cancelAll(mayInterrupt: Boolean) {
        pending.forEach { it.cancel(mayInterrupt) }
        pending.clear()
        // purge removes the cancelled tasks from the work queue at once.
        purge()
    }

    /** Tasks waiting behind the running one. */
    fun queueSize(): Int = queue.size
}
