/*
 * Keeps every Future that the single-thread executor hands out, so they can be cancelled together.
 * Both methods are synchronized on the instance, so a submit never interleaves with a cancellation
 * sweep.
 */
package app.net.config

import app.sendbird.util.ExecutorFactory
import logging.Logger2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException

/**
 * A single worker whose submitted tasks can all be cancelled at once: [setShutdown] with true
 * cancels (and interrupts) every task not finished yet. The worker itself stays usable, so work
 * submitted afterwards runs normally.
 */
internal class CancelableExecutor(threadNamePrefix: String) {
    private val executor: ExecutorService = ExecutorFactory.createSingleThreadExecutor(threadNamePrefix)
    private val jobs = mutableSetOf<Future<*>>()

    @Synchronized
    fun submit(block: () -> Unit): Future<*>? {
        // Finished tasks are pruned on each submit, so the set holds only work that a cancel could
        // still reach.
        jobs.removeAll { it.isDone }
        return try {
            executor.submit(block).also { jobs.add(it) }
        } catch (e: RejectedExecutionException) {
            Logger2.logException(e)
            null
        }
    }

    @Synchronized
    fun setShutdown(cancelPending: Boolean) {
        if (!cancelPending) return
        jobs.forEach { it.cancel(true) }
        jobs.clear()
    }
}
