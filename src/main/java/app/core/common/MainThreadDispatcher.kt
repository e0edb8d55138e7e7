/*
 * post always defers the block to a later turn of the main looper. dispatch skips that hop when
 * already on the main thread, so a block passed to dispatch there runs before the caller's next
 * line.
 */
package app.core.common

import android.os.Handler
import android.os.Looper

/**
 * Hands callbacks to the main thread. A null handler means the caller has no one to tell, so the
 * block is dropped.
 */
object MainThreadDispatcher {
    /**
     * Created on first use, so loading the object does not touch the main looper.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Always queues the block on the main thread, even when called from it.
     */
    fun <T> post(handler: T?, block: (T) -> Unit) {
        if (handler == null) return
        mainHandler.post { block(handler) }
    }

    /**
     * Runs the block at once when called on the main thread, otherwise queues it there.
     */
    fun <T> dispatch(handler: T?, block: (T) -> Unit) {
        if (handler == null) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block(handler)
        } else {
            mainHandler.post { block(handler) }
        }
    }
}
