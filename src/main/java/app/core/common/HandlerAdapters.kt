/*
 * Each wrapper is a new handler of the same interface. Its onSent forwards the message and the
 * exception to the caller's handler through MainThreadDispatcher.dispatch, so the call runs at
 * once when already on the main thread and is queued there otherwise.
 */
package app.core.common

import app.chat.listeners.FileSendDataHandler
import app.chat.listeners.FileSendHandler
import app.chat.listeners.FileSendProgressHandler

/**
 * Wraps the file send handler a caller gives a channel, so that the send path calls it on the main
 * thread. The wrapper keeps the handler's kind (progress or data), which the send path checks.
 */
object HandlerAdapters {
    /**
     * This plain wrapper does not keep the progress or data kind, so handlers of those kinds must
     * go through wrapProgressHandler or wrapDataHandler.
     */
    fun wrap(handler: FileSendHandler): FileSendHandler =
        FileSendHandler { message, e -> MainThreadDispatcher.dispatch(handler) { it.onSent(message, e) } }

    fun wrapProgressHandler(handler: FileSendProgressHandler): FileSendProgressHandler =
        object : FileSendProgressHandler {
            override fun onSent(message: app.message.FileMessage?, e: com.sendbird.android.exception.SendbirdException?) {
                MainThreadDispatcher.dispatch(handler) { it.onSent(message, e) }
            }
        }

    fun wrapDataHandler(handler: FileSendDataHandler): FileSendDataHandler =
        object : FileSendDataHandler {
            override fun onSent(message: app.message.FileMessage?, e: com.sendbird.android.exception.SendbirdException?) {
                MainThreadDispatcher.dispatch(handler) { it.onSent(message, e) }
            }
        }
}
