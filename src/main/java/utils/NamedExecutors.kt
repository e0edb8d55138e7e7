/*
 * Creates named single-thread executors through ExecutorFactory. It also offers one-shot thread
 * runs and a submit that returns null instead of failing on a closed executor.
 */
package utils

import app.sendbird.util.ExecutorFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException

/**
 * Executors whose threads carry a name, for the channel event work.
 */
object NamedExecutors {
    fun newSingleThreadExecutor(name: String): ExecutorService = ExecutorFactory.createSingleThreadExecutor(name)

    /** One worker thread for writes that nobody waits on. */
    fun newBackgroundExecutor(name: String): ExecutorService = ExecutorFactory.createSingleThreadExecutor(name)

    fun <T> runOnNewThread(name: String, block: () -> T): Future<T> = utils.runOnNewThread(name, block)
}

/**
 * Runs the block on a thread of its own, named [name]; the thread ends when the block is done.
 */
fun <T> runOnNewThread(name: String, block: () -> T): Future<T> {
    val executor = ExecutorFactory.createSingleThreadExecutor(name)
    return try {
        executor.submit<T> { block() }
    } finally {
        // Calling shutdown right after submitting still lets the task run and ends the thread
        // after it; a failed submit still closes the executor.
        executor.shutdown()
    }
}

/**
 * Submits the block unless the executor has been shut down; then it is dropped and null returned.
 */
fun ExecutorService.submitIfEnabled(block: () -> Unit): Future<*>? {
    // The catch covers a shutdown after the check, or any other rejection.
    if (isShutdown) return null
    return try {
        submit { block() }
    } catch (e: RejectedExecutionException) {
        null
    }
}
