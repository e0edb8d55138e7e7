/*
 * Gives sync jobs a shared lifecycle and a blocking request helper that can be cancelled. A
 * subclass's run2 sets the state to RUNNING and calls requestOrThrow for each page. It ends in
 * DONE or DISPOSED. dispose can run on another thread: it marks the job DISPOSED and cancels the
 * request in flight. Every state change goes through setLifeCycle under the lock. Once DONE or
 * DISPOSED is reached, the state no longer changes.
 */
package app.sync

import app.channel.sync.ChannelEventProcessor
import app.command.ApiRequest
import logging.Logger2 as Logging
import app.sendbird.util.ApiResult
import app.session2.SessionState
import com.sendbird.android.exception.SendbirdException
import java.util.concurrent.Future

abstract class BaseSync(val context: SessionState, val channelManager: ChannelEventProcessor) {

    fun interface Listener {
        fun onResult(result: Any?)
    }

    @Throws(SendbirdException::class)
    abstract fun run2(listener: Listener?)

    /**
     * Throws error 800100 once the job is finished or disposed. Subclasses extend it with their
     * own preconditions, and isContinuable runs it before every check.
     */
    protected open fun checkValid2() {
        Logging.debug(">> BaseSync::checkValid()")
        if (isDone || isDisposed) {
            throw SendbirdException("Already finished($lifeCycle).", 800100)
        }
    }

    /**
     * Holds the request in flight so dispose can cancel it. It is set inside the lock and cleared
     * after the response arrives.
     */
    private var future: Future<ApiResult>? = null
    private val lock = Any()

    protected enum class LifeCycle {
        DISPOSED,
        CREATED,
        RUNNING,
        DONE
    }

    private var lifeCycle = LifeCycle.CREATED

    protected val currentLifeCycle: LifeCycle
        get() = lifeCycle

    internal fun requestOrThrow(apiRequest: ApiRequest): ApiResult {
        Logging.debug("$logTag requestOrThrow")
        // The state check and storing the future happen together under the lock. A dispose that
        // takes the lock first is therefore seen before the request is sent.
        val requestFuture = synchronized(lock) {
            if (!isContinuable()) {
                throw InterruptedException("Loading.. $this is disposed before completed. (request=$apiRequest)")
            }
            context.requestManager.send(apiRequest).also { future = it }
        }
        // Wait for the response outside the lock so that dispose() is not blocked.
        val result = requestFuture?.get() ?: throw InterruptedException("$this is disposed, future cleared before get(). (request=$apiRequest)")
        // The state is checked again after the wait, so a job disposed meanwhile fails here
        // instead of returning the response.
        future = null
        if (!isContinuable()) {
            throw InterruptedException("$this is disposed, response discarded (request=$apiRequest)")
        }
        return result
    }

    abstract val logTag: String

    /**
     * When the job is finished, this throws through checkValid2 instead of returning false.
     * Subclasses add their own conditions with &&.
     */
    open fun isContinuable(): Boolean {
        checkValid2()

        return lifeCycle == LifeCycle.RUNNING
    }

    val isDisposed get() = lifeCycle == LifeCycle.DISPOSED

    val isCreated get() = lifeCycle == LifeCycle.CREATED

    val isRunning get() = lifeCycle == LifeCycle.RUNNING

    val isPending get() = isCreated || isRunning

    val isDone get() = lifeCycle == LifeCycle.DONE

    /**
     * Setting the same state does nothing, and any change after DONE or DISPOSED is ignored with a
     * warning. For example, dispose() after DONE leaves the job DONE.
     */
    protected fun setLifeCycle(lifeCycle: LifeCycle) {
        synchronized(lock) {
            if (this.lifeCycle == lifeCycle) {
                return
            }

            if (isDone or isDisposed) {
                Logging.warning("Already finished(${this.lifeCycle}). Can't change to $lifeCycle.")
                return
            }

            this.lifeCycle = lifeCycle
        }
    }

    /**
     * May run while run2 blocks in requestOrThrow. By the Future contract, a successful cancel
     * makes the waiting get() end with an exception.
     */
    fun dispose() {
        Logging.debug("$logTag disposing $this. future: $future")
        setLifeCycle(LifeCycle.DISPOSED)
        future?.cancel(true)
        future = null
    }

    override fun toString(): String {
        return "BaseSync(future=$future, lifeCycle=$lifeCycle)"
    }
}
