/*
 * Sync request that carries message chunks already fetched for its channel.
 */
package app.sync

import app.groupchannel.BaseChannel
import app.messagesync.MessageChunk

class FetchedChunksSync(
    channel: BaseChannel,
    trigger: SyncType,
    val fetchedChunks: List<MessageChunk>
) : SyncRequest(channel, trigger)
