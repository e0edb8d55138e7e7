/*
 * A pause flag guarded by one monitor. Every assignment to the flag wakes the threads waiting in
 * start, and clear raises a generation count so that waiters begun before it leave even while the
 * flag stays set. An interrupted waiter returns at once and restores its interrupt status.
 */
package app.net.config

import app.auth2.AuthContext

/**
 * Gate in front of the socket or API requests: while paused, a lazy start waits (up to the
 * context's timeout) for the queue to be resumed; a non-lazy start does not wait. [clear] releases
 * every waiting start, which then finds the queue still not live.
 */
internal class CommandQueue(private val context: AuthContext) {
    private val lock = Object()
    private var generation = 0

    @Volatile
    var isPaused: Boolean = false
        set(value) {
            synchronized(lock) {
                field = value
                lock.notifyAll()
            }
        }

    val isLive: Boolean
        get() = !isPaused

    fun start(lazy: Boolean) {
        if (!lazy) return
        synchronized(lock) {
            val startedIn = generation
            val timeoutMs = context.timeoutMs
            // A timeout of Long.MAX_VALUE means no deadline and is kept apart, since adding it to
            // the clock would overflow.
            val deadline = if (timeoutMs == Long.MAX_VALUE) Long.MAX_VALUE else System.currentTimeMillis() + timeoutMs
            while (isPaused && startedIn == generation) {
                // With no deadline the wait is 0, which Object.wait treats as waiting until
                // notified.
                val remaining = if (deadline == Long.MAX_VALUE) 0L else deadline - System.currentTimeMillis()
                if (deadline != Long.MAX_VALUE && remaining <= 0) return
                try {
                    lock.wait(remaining)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    return
                }
            }
        }
    }

    fun clear() {
        synchronized(lock) {
            generation++
            lock.notifyAll()
        }
    }
}
