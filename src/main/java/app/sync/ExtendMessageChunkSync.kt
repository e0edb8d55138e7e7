/*
 * Grows the channel's existing message chunk in both directions: forward from its end and backward
 * from its start. The -1L passed as starting timestamp is never read by run2, which uses the
 * chunk's own bounds instead. A channel without a chunk marks the run DISPOSED and fetches
 * nothing. Success ends in DONE. Any exception is wrapped in SendbirdException, marks the run
 * DISPOSED and is rethrown after the finally block.
 */
package app.sync

import app.channel.sync.ChannelEventProcessor
import logging.LogCategory
import logging.Logger2
import app.util.SendResult
import app.groupchannel.BaseChannel
import app.groupchannel.invokeOnChannel
import app.messagesync.MessageSyncManager
import app.session2.SessionState
import com.sendbird.android.exception.SendbirdException

internal class ExtendMessageChunkSync(
    context: SessionState,
    channelManager: ChannelEventProcessor,
    channel: BaseChannel,
    prevLoopCountOrTargetTs: SendResult<Int, Long> = SendResult.StringSyncToken(1),
    nextLoopCountOrTargetTs: SendResult<Int, Long> = SendResult.StringSyncToken(1),
    fetchLimit: Int = MessageSyncManager.defaultFetchLimit()
) : MessageSync(
    context,
    channelManager,
    channel,
    -1L,
    prevLoopCountOrTargetTs,
    nextLoopCountOrTargetTs,
    fetchLimit
) {

    override val logTag: String
        get() = ExtendMessageChunkSync::class.simpleName ?: ""

    @Synchronized
    override fun run2(listener: BaseSync.Listener?) {
        super.setListener(listener)
        // RUNNING is set inside the callback before the chunk is checked. A missing chunk then
        // moves the lifecycle on to DISPOSED.
        val currentChunk = channel.invokeOnChannel {
            Logger2.log(
                LogCategory.MESSAGE_SYNC,
                "MessageChunkExtendSync:run. ${channel.url}. chunk: ${it.messageChunk}, super: ${it.isSuper}",
            )
            setLifeCycle(BaseSync.LifeCycle.RUNNING)
            it.messageChunk
        }
        if (currentChunk == null) {
            Logger2.log(LogCategory.MESSAGE_SYNC, "chunk doesn't exist")
            setLifeCycle(BaseSync.LifeCycle.DISPOSED)
            return
        }

        var error: SendbirdException? = null
        try {
            Logger2.log(
                LogCategory.MESSAGE_SYNC,
                "extending the chunk $currentChunk until [" + prevLimit + ", " + nextLimit + "]"
            )
            // NEXT runs before PREV, and the returned chunks are not used here. Unlike
            // createChunk, these calls omit the third argument, so that parameter's default
            // applies.
            runInDirection(Direction.NEXT, currentChunk.end)
            runInDirection(Direction.PREV, currentChunk.start)
        } catch (ce: Exception) {
            error = SendbirdException(ce)
        } finally {
            // a failed run is marked DISPOSED below instead
            if (error == null) setLifeCycle(BaseSync.LifeCycle.DONE)
        }

        error?.let {
            setLifeCycle(BaseSync.LifeCycle.DISPOSED)
            throw it
        }
        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "sync done for " + channel.url + ". final messageChunk: " + channel.invokeOnChannel { gc -> gc.messageChunk },
        )
    }

    override fun toString(): String {
        return "ExtendMessageChunkSync(tag='$logTag') ${super.toString()}"
    }

}
