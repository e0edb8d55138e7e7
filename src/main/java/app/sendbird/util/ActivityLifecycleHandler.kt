/*
 * Each call creates a new executor with its own worker thread, so separate callers never share a
 * queue.
 */
package app.sendbird.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object ActivityLifecycleHandler {
    /**
     * One worker thread named prefix-0, so dispatched tasks run one at a time in submission
     * order.
     */
    fun createDispatcher(threadNamePrefix: String): ExecutorService =
        Executors.newSingleThreadExecutor(NamedThreadFactory(threadNamePrefix))
}
