package app.core.common

import listeners.ListenerRegistry

class DispatchQueue<T>(private val async: Boolean) : ListenerRegistry<T>() {
    override fun forEachListener(
        block: (T) -> Unit
    ) {
        // Copy under the lock so the registry may change while listeners are notified.
        synchronized(listeners) {
            listeners.values.toList()
        }.forEach {
            // Async delivery hands each call to MainThreadDispatcher; otherwise listeners run on
            // the calling thread, in list order.
            if (async) {
                MainThreadDispatcher.dispatch(it.listener) {
                    block(it)
                }
            } else {
                block(it.listener)
            }
        }
    }
}
