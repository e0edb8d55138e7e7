/*
 * put takes an explicit key and an isInternal flag defaulting to false; unregister's result is
 * nullable.
 */
package listeners

/**
 * Listeners stored under a key; register keys a listener by its identity.
 */
interface ListenerStore<T> {
    fun register(listener: T)

    fun put(key: String, listener: T, isInternal: Boolean = false)

    fun unregister(listener: T): T?
}
