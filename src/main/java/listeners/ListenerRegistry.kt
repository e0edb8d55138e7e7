/*
 * Keeps listeners in a string-keyed map of holders and locks on that map for its own reads and
 * writes. register and unregister key a listener by its identity hash code, while put and remove
 * take explicit keys. drain empties the map, either fully or except for internal entries.
 * forEachListener runs a block over a copied snapshot.
 */
package listeners

open class ListenerRegistry<T> : ListenerStore<T> {
    val listeners = mutableMapOf<String, ListenerHolder<T>>()

    override fun register(listener: T) {
        // Because the key is the identity hash, registering the same object again replaces its
        // entry rather than adding another.
        put(System.identityHashCode(listener).toString(), listener)
    }

    override fun put(key: String, listener: T, isInternal: Boolean) {
        synchronized(listeners) {
            listeners[key] = ListenerHolder(listener, isInternal)
        }
    }

    override fun unregister(listener: T): T? {
        // Only entries stored under this identity-hash key are found, such as those added by
        // register.
        val key = System.identityHashCode(listener).toString()
        return synchronized(listeners) {
            listeners.remove(key)?.listener
        }
    }

    open fun remove(key: String): T? {
        return synchronized(listeners) {
            listeners.remove(key)?.listener
        }
    }

    // With isDrainInternal every listener is removed, otherwise internal ones are kept.
    open fun drain(isDrainInternal: Boolean): List<Triple<String, T, Boolean>> {
        val result = synchronized(listeners) {
            if (isDrainInternal) {
                listeners.toList().also { listeners.clear() }
            } else {
                // Internal keys are collected first, so only the non-internal entries are removed
                // below.
                val internalKeys = listeners.filter { it.value.isInternal }.map { it.key }
                listeners.filterKeys { it !in internalKeys }.toList().also { selected ->
                    selected.forEach { (key, _) -> listeners.remove(key) }
                }
            }
        }
        // Holders are unwrapped after the lock is released. For example, drain(false) on {a:
        // internal, b: not internal} returns only (b, listener, false) and keeps a.
        return result.map { (k, v) -> Triple(k, v.listener, v.isInternal) }
    }

    open fun forEachListener(block: T.() -> Unit) {
        val snapshot: List<ListenerHolder<T>>
        // Copying under the lock and calling listeners outside it keeps listener code from running
        // while the lock is held. It also lets a block change the map without affecting this
        // iteration.
        synchronized(listeners) {
            snapshot = listeners.values.toList()
        }
        snapshot.forEach { block(it.listener) }
    }

    /**
     * Runs the block on every listener, in the same way as forEachListener.
     */
    fun broadcast(block: T.() -> Unit) {
        forEachListener(block)
    }
}
