/*
 * Builds a message chunk around a starting timestamp for one channel and stores it on that
 * channel, unless the channel's current chunk already contains that timestamp. run2 reads the
 * current chunk. createChunk then fetches forward and backward from startingTs and merges the two
 * results. tryMergeChunk tries to fold the merged chunk into the cached one. If that fails and the
 * current chunk is older, the new chunk replaces it. The lifecycle ends DONE on success, or
 * DISPOSED with the wrapped error rethrown.
 */
package app.sync

import app.channel.sync.ChannelEventProcessor
import logging.LogCategory
import logging.Logger2
import app.util.SendResult
import app.groupchannel.BaseChannel
import app.groupchannel.invokeOnChannel
import app.messagesync.MessageChunk
import app.messagesync.mergeChunks
import app.messagesync.MessageSyncManager
import app.session2.SessionState
import com.sendbird.android.exception.SendbirdException

internal class CreateMessageChunkSync(
    context: SessionState,
    channelManager: ChannelEventProcessor,
    channel: BaseChannel,
    startingTs: Long = Long.MAX_VALUE,
    prevLoopCountOrTargetTs: SendResult<Int, Long> = SendResult.StringSyncToken(1),
    nextLoopCountOrTargetTs: SendResult<Int, Long> = SendResult.StringSyncToken(1),
    fetchLimit: Int = MessageSyncManager.defaultFetchLimit()
) : MessageSync(
    context,
    channelManager,
    channel,
    startingTs,
    prevLoopCountOrTargetTs,
    nextLoopCountOrTargetTs,
    fetchLimit
) {
    override val logTag: String
        get() = CreateMessageChunkSync::class.simpleName ?: ""

    private fun createChunk(startingTs: Long): MessageChunk? {
        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "Create new chunk from: $startingTs"
        )
        // With startingTs at Long.MAX_VALUE, the constructor default, nothing lies after it, so
        // only the PREV direction runs and next stays null.
        var next: MessageChunk? = if (startingTs == Long.MAX_VALUE) {
            null
        } else {
            runInDirection(Direction.NEXT, startingTs, false)
        }
        val prev = runInDirection(Direction.PREV, startingTs, false)
        // Either side may be null, and the merged result may be null too; run2 then returns
        // without storing anything.
        val newChunk = mergeChunks(next, prev)
        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "nextChunk: $next, prevChunk: $prev, newChunk: $newChunk"
        )
        return newChunk
    }

    /**
     * Returns true only when cacheMessageChunk accepts the chunk, and upserts the channel in that
     * case. It returns false when the chunk is rejected or when invokeOnChannel yields null.
     */
    private fun tryMergeChunk(chunk: MessageChunk): Boolean {
        return channel.invokeOnChannel { ch ->
            Logger2.log(
                LogCategory.MESSAGE_SYNC,
                "tryMergeWithCurrentChunk. currentChunk: ${ch.messageChunk}, newChunk: $chunk"
            )
            if (ch.cacheMessageChunk(chunk)) {
                Logger2.log(
                    LogCategory.MESSAGE_SYNC,
                    "merged with existing chunk. ${ch.messageChunk}"
                )
                channelManager.upsertChannel(channel)
                true
            } else {
                false
            }
        } ?: false
    }

    @Synchronized
    override fun run2(listener: BaseSync.Listener?) {
        super.setListener(listener)
        // A null result from invokeOnChannel is treated the same as a channel without a chunk.
        val currentChunk = channel.invokeOnChannel {
            Logger2.log(
                LogCategory.MESSAGE_SYNC,
                "MessageChunkCreateSync:run. ${channel.url}. chunk: ${it.messageChunk}, super: ${it.isSuper}, startingTs: $startingTs"
            )
            it.messageChunk
        }
        // If the cached chunk already covers startingTs, no fetch is needed. The lifecycle then
        // goes straight to DONE without passing through RUNNING.
        if (currentChunk != null && currentChunk.containsTimestamp(startingTs)) {
            Logger2.log(
                LogCategory.MESSAGE_SYNC,
                "chunk exists($currentChunk) and chunk contains the startingTs($startingTs)",
            )
            setLifeCycle(BaseSync.LifeCycle.DONE)
            return
        }
        setLifeCycle(BaseSync.LifeCycle.RUNNING)
        var error: SendbirdException? = null
        try {
            Logger2.log(LogCategory.MESSAGE_SYNC, "creating new chunk")
            // Returning here still runs the finally block, and since no error was recorded the
            // lifecycle becomes DONE.
            val newChunk = createChunk(startingTs) ?: return
            // Replacement needs all three conditions: the merge failed, a current chunk exists,
            // and that chunk is older than the new one. With no current chunk and a failed merge,
            // the new chunk is dropped.
            if (!tryMergeChunk(newChunk) && currentChunk != null && currentChunk.isOlderThan(newChunk)) {
                channel.invokeOnChannel {
                    Logger2.log(
                        LogCategory.MESSAGE_SYNC,
                        "replace with new chunk. ${it.messageChunk}"
                    )
                    it.resetMessageChunk(newChunk)
                }
                channelManager.upsertChannel(channel)
            }
        } catch (ce: Exception) {
            // Any exception, including one from the upsert, is wrapped so the caller always
            // receives a SendbirdException.
            error = SendbirdException(ce)
        } finally {
            // a failed run is marked DISPOSED below instead
            if (error == null) setLifeCycle(BaseSync.LifeCycle.DONE)
        }

        // On failure DONE was skipped in finally; DISPOSED is set and the error rethrown, so the
        // closing log runs only on success.
        error?.let {
            setLifeCycle(BaseSync.LifeCycle.DISPOSED)
            throw it
        }
        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "sync done for " + channel.url + ". final messageChunk: "
                + channel.invokeOnChannel { it.messageChunk }
        )
    }

    override fun toString(): String {
        return "CreateMessageChunkSync(tag='$logTag') ${super.toString()}"
    }
}
