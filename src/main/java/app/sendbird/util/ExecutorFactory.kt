/*
 * Builds executors from a thread name prefix: the java.util.concurrent pools get a
 * NamedThreadFactory, so their threads are named prefix-0, prefix-1 and so on, while the
 * dispatcher and RequestQueue receive the prefix directly.
 */
package app.sendbird.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import util.RequestQueue

internal object ExecutorFactory {
    /**
     * Threads are made on demand and idle ones reused, so the thread count has no fixed upper
     * bound.
     */
    fun createCachedExecutor(threadNamePrefix: String): ExecutorService = Executors.newCachedThreadPool(NamedThreadFactory(threadNamePrefix))
    fun createDispatcher(threadNamePrefix: String) = ActivityLifecycleHandler.createDispatcher(threadNamePrefix)
    /**
     * nThreads must be positive, because Executors.newFixedThreadPool throws
     * IllegalArgumentException otherwise.
     */
    fun createFixedExecutor(nThreads: Int, threadNamePrefix: String): ExecutorService = Executors.newFixedThreadPool(nThreads, NamedThreadFactory(threadNamePrefix))
    /**
     * One worker whose queued tasks can all be cancelled at once.
     */
    fun createExecutor(threadNamePrefix: String): RequestQueue = RequestQueue(threadNamePrefix)
    fun createSingleThreadExecutor(threadNamePrefix: String): ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory(threadNamePrefix))
    fun createScheduledExecutor(threadNamePrefix: String): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory(threadNamePrefix))
}
