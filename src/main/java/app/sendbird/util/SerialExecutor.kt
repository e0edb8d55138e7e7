/*
 * Wraps a scheduled executor so that delayed tasks can be cancelled as a group. Each call to
 * schedule records its future in a list that is guarded by the list's own lock, and cancelPending
 * cancels every recorded future and then forgets it; execute never touches the list.
 */
package app.sendbird.util

import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs tasks one at a time, in the order they arrive, on one named thread. Delayed tasks from
 * schedule can be dropped with cancelPending before they start; tasks given to execute always run.
 */
class SerialExecutor(name: String) : Executor {
    private val executor: ScheduledExecutorService = ExecutorFactory.createScheduledExecutor(name)
    private val pending = mutableListOf<ScheduledFuture<*>>()

    override fun execute(command: Runnable) {
        executor.execute(command)
    }

    fun schedule(command: Runnable, delay: Long, unit: TimeUnit): ScheduledFuture<*> {
        synchronized(pending) {
            // Drops finished futures so the list does not grow with every call; a cancelled future
            // counts as done, so it is dropped too.
            pending.removeAll { it.isDone }
            return executor.schedule(command, delay, unit).also { pending.add(it) }
        }
    }

    /**
     * A delayed task that is already running is left to finish.
     */
    fun cancelPending() {
        synchronized(pending) {
            pending.forEach { it.cancel(false) }
            pending.clear()
        }
    }
}
