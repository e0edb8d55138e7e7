/*
 * Wraps ExecutorService calls so that a closed or rejecting executor costs a log line instead of
 * an exception. The submit overloads and their aliases all end in the Callable version, which
 * returns null when nothing was queued. runOnExecutor adds a throwaway single-thread executor that
 * closes itself.
 */
package util

import app.sendbird.util.ExecutorFactory
import app.net.config.CancelableExecutor
import logging.Logger2
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException

/**
 * Runs work on executors that may already be shut down: a task given to a shut-down executor is
 * dropped (logged) instead of throwing.
 */
object ExecutorUtils {

    fun execute(executor: ExecutorService, block: () -> Unit) {
        // The shutdown check skips the common case without an exception; the catch covers a
        // shutdown between the check and the call, or any other rejection.
        if (executor.isShutdown) {
            Logger2.warn("execute() skipped: executor is shut down")
            return
        }
        try {
            executor.execute(block)
        } catch (e: RejectedExecutionException) {
            Logger2.logException(e)
        }
    }

    /**
     * Returns null when the executor is shut down or rejects the task.
     */
    fun <T> submit(executor: ExecutorService?, task: Callable<T>): Future<T>? {
        // A null executor is treated as shut down.
        if (executor == null || executor.isShutdown) {
            Logger2.warn("submit() skipped: executor is shut down")
            return null
        }
        return try {
            executor.submit(task)
        } catch (e: RejectedExecutionException) {
            Logger2.logException(e)
            null
        }
    }

    fun <T> submit(executor: ExecutorService?, block: () -> T): Future<T>? = submit(executor, Callable { block() })

    /**
     * Same as [submit]; for callers that go on differently when the task was not taken.
     */
    fun <T> submitOrNull(executor: ExecutorService?, block: () -> T): Future<T>? = submit(executor, block)

    /**
     * Same as [submit] for work whose result is not needed; null tells the caller it did not run.
     */
    fun runOrNull(executor: ExecutorService, block: () -> Unit): Future<*>? = submit(executor, Callable { block() })

    /**
     * Runs [block] once on a single-thread executor of its own, named [threadName], which shuts down
     * when the block is done.
     */
    internal fun runOnExecutor(factory: ExecutorFactory, threadName: String, block: () -> Unit) {
        val executor = factory.createSingleThreadExecutor(threadName)
        execute(executor) {
            try {
                block()
            } finally {
                executor.shutdown()
            }
        }
    }

    /**
     * The task can be cancelled later through [CancelableExecutor.setShutdown].
     */
    internal fun executeCancelable(executor: CancelableExecutor, block: () -> Unit): Future<*>? = executor.submit(block)

    /**
     * Lets tasks already queued still run; shutdownNow below interrupts running tasks, discards
     * queued ones and ignores a null executor.
     */
    fun shutdown(executor: ExecutorService) {
        executor.shutdown()
    }

    fun shutdownNow(executor: ExecutorService?) {
        executor?.shutdownNow()
    }
}
