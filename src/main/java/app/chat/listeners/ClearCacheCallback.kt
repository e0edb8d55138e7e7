/*
 * A single-method fun interface, so a Kotlin lambda can be passed for it.
 */
package app.chat.listeners

/**
 * Told on the main thread once a job queued on the chat's worker has run.
 */
fun interface ClearCacheCallback {
    fun onCleared()
}
