/*
 * Wraps a CountDownLatch of one: release or dispose opens it for good, and await either returns or
 * throws.
 */
package util

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * A one-shot lock that a waiter holds until another thread releases it or the timeout runs out.
 * The name only labels the timeout message.
 */
class TimeoutLock(private val name: String, private val timeoutMs: Long) {
    private val latch = CountDownLatch(1)

    /**
     * Blocks until [release] or [dispose]; throws [TimeoutException] when [timeoutMs] passes first.
     */
    @Throws(InterruptedException::class, TimeoutException::class)
    fun await() {
        // Once the lock is open, await returns at once; with timeoutMs 0 and the lock still
        // closed, it throws at once.
        if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            throw TimeoutException("$name timed out after $timeoutMs ms")
        }
    }

    fun release() {
        // Calls after the first do nothing; release and dispose have the same effect.
        latch.countDown()
    }

    /**
     * Frees any waiter; the lock is not used again afterwards.
     */
    fun dispose() {
        latch.countDown()
    }
}
