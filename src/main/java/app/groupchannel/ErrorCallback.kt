/*
 * Adapts a possibly null exception into a function that hands it to a completion handler's
 * onCompleted.
 */
package app.groupchannel

import app.chat.listeners.CompletionHandler
import com.sendbird.android.exception.SendbirdException

internal class ErrorCallback(private val exception: SendbirdException?) : (CompletionHandler) -> Unit {
    override fun invoke(p1: CompletionHandler) {
        p1.onCompleted(exception)
    }
}
