/*
 * Generic over the listener type T, so each source fixes its own callback interface.
 */
package listeners

/**
 * A source that listeners subscribe to under a key; onUiThread asks for callbacks on the main thread.
 */
interface ChannelCacheSource<T> {
    fun dispatch(key: String, listener: T, onUiThread: Boolean)
}
