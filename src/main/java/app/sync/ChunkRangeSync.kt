/*
 * Sync request for a range around startTs, with prevLimit and nextLimit defaulting to 1.
 */
package app.sync

import app.groupchannel.BaseChannel

class ChunkRangeSync(
    channel: BaseChannel,
    trigger: SyncType,
    val startTs: Long,
    val prevLimit: Int = 1,
    val nextLimit: Int = 1,
) : SyncRequest(channel, trigger)
