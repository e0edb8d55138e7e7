/*
 * Creates a scheduled executor named after the task on start and shuts it down on cancel. start,
 * cancel and isRunning share the object's lock over the executor, the future and the cancelled
 * flag, so a task starts at most once and a cancel is final.
 */
package timer

import app.sendbird.util.ExecutorFactory
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Calls onTick on its own thread after initialDelay milliseconds, then every period milliseconds
 * while repeat is set; without repeat it fires once. A cancelled task never fires again, and start
 * after cancel does nothing.
 */
class PeriodicTask(
    private val name: String,
    private val initialDelay: Number,
    private val period: Number,
    private val repeat: Boolean,
    private val onTick: (PeriodicTask) -> Unit,
) {
    /**
     * A one-shot task that fires once after delay milliseconds.
     */
    constructor(name: String, delay: Number, onTick: (PeriodicTask) -> Unit) :
        this(name, delay, delay, false, onTick)

    private var executor: ScheduledExecutorService? = null
    private var future: ScheduledFuture<*>? = null
    private var cancelled = false

    /**
     * True from start until a one-shot tick completes; false before start and after cancel. A
     * repeating task stays true until it is cancelled.
     */
    val isRunning: Boolean
        @Synchronized get() = future?.let { !it.isDone } ?: false

    @Synchronized
    fun start() {
        // A second start is ignored while a future exists, so one task never gets two executors.
        if (cancelled || future != null) return
        val scheduler = ExecutorFactory.createScheduledExecutor(name).also { executor = it }
        val tick = Runnable { onTick(this) }
        future = if (repeat) {
            // A period below 1 ms becomes 1 ms, because scheduleAtFixedRate rejects a period of
            // zero or less.
            scheduler.scheduleAtFixedRate(tick, initialDelay.toLong(), maxOf(period.toLong(), 1L), TimeUnit.MILLISECONDS)
        } else {
            scheduler.schedule(tick, initialDelay.toLong(), TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Same as start.
     */
    fun schedule() {
        start()
    }

    /**
     * Stops further ticks; with mayInterruptIfRunning a tick that is running is interrupted too.
     */
    @Synchronized
    fun cancel(mayInterruptIfRunning: Boolean = false) {
        cancelled = true
        future?.cancel(mayInterruptIfRunning)
        future = null
        if (mayInterruptIfRunning) executor?.shutdownNow() else executor?.shutdown()
        executor = null
    }

    override fun toString(): String = "PeriodicTask(name=$name, delay=$initialDelay, period=$period, repeat=$repeat)"
}
