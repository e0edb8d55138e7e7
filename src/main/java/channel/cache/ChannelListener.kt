/*
 * Callbacks for channel cache changes, covering chunk reset and last access.
 */
package channel.cache

import app.groupchannel.BaseChannel

/**
 * Told by the channel cache about changes of its cached channels.
 */
interface ChannelListener {
    /** A channel's message chunk is about to be cleared. */
    fun onBeforeResetMessageChunk(channel: BaseChannel)

    /** A channel's message chunk was cleared. */
    fun onAfterResetMessageChunk(channel: BaseChannel)

    /** The data source announces a chunk reset before it clears the chunk. */
    fun onMessageChunkReset(channel: BaseChannel) = onBeforeResetMessageChunk(channel)

    /**
     * The default does nothing, so listeners only override the events they care about.
     */
    fun onLastAccessedAtUpdated(channel: BaseChannel) {}
}
