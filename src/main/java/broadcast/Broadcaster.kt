/*
 * A listener registry that adds subscribe and unsubscribe names on top of ListenerRegistry. When
 * main-thread delivery is on, it wraps each listener call in a main-thread dispatch before the
 * call runs.
 */
package broadcast

import app.core.common.MainThreadDispatcher
import listeners.ListenerRegistry

/**
 * Handlers kept by key that an event is broadcast to. With [callbackOnMainThread] every handler
 * is called on the main thread (the public handlers of the app); otherwise on the calling thread
 * (the internal ones).
 */
open class Broadcaster<T>(private val callbackOnMainThread: Boolean) : ListenerRegistry<T>() {

    fun subscribe(key: String, handler: T, isInternal: Boolean = false) = put(key, handler, isInternal)

    fun unsubscribe(key: String): T? = remove(key)

    /** Removes all handlers; internal ones only when [includeInternal] is set. */
    fun unsubscribeAll(includeInternal: Boolean): List<Triple<String, T, Boolean>> = drain(includeInternal)

    override fun forEachListener(block: T.() -> Unit) {
        if (!callbackOnMainThread) {
            // Internal registries call their handlers straight away, on the broadcasting thread.
            super.forEachListener(block)
            return
        }
        // Each handler gets its own dispatch, so the handlers are scheduled one by one instead of
        // as a single batch.
        super.forEachListener { MainThreadDispatcher.dispatch(this) { it.block() } }
    }
}
