/*
 * Wraps a channel lookup as a Callable for an executor and reports the outcome to a handler
 * through the main-thread dispatcher.
 */
package app.groupchannel

import app.chat.listeners.CompletionHandler
import app.channel.sync.ChannelEventProcessor
import app.core.common.MainThreadDispatcher
import com.sendbird.android.exception.SendbirdException
import java.util.concurrent.Callable

internal class OpenChannelFetchTask(
    private val channelManager: ChannelEventProcessor,
    private val channelType: ChannelType,
    private val isInternal: Boolean,
    private val url: String,
    private val allowCache: Boolean,
    private val handler: CompletionHandler?
) : Callable<Unit> {
    private fun runGetChannel() {
        val channel: OpenChannel
        try {
            // the remaining options keep their default values
            channel = channelManager.getChannel(
                channelType, isInternal, url, allowCache
            ) as OpenChannel
        } catch (e: SendbirdException) {
            // A SendbirdException from the lookup is forwarded to the handler and ends the task
            // before the success callback.
            MainThreadDispatcher.post(handler, ErrorCallback(e))
            return
        }
        MainThreadDispatcher.post(handler, ErrorCallback(null))
    }

    override fun call() {
        runGetChannel()
    }
}
