/*
 * Delegates thread creation to the JVM default factory and renames each thread prefix-N from a
 * per-instance counter starting at 0, so the first two threads are prefix-0 and prefix-1.
 */
package app.sendbird.util

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * A custom thread factory that allows setting a thread name prefix.
 */
internal class NamedThreadFactory(private val prefix: String) : ThreadFactory {
    private val delegateFactory: ThreadFactory = Executors.defaultThreadFactory()
    private val threadCount = AtomicInteger()

    override fun newThread(r: Runnable): Thread = delegateFactory.newThread(r).apply {
        val threadId = threadCount.getAndIncrement()
        name = "$prefix-$threadId"
    }
}
