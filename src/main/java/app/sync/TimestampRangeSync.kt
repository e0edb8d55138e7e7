package app.sync

import app.groupchannel.BaseChannel

/**
 * Sync request for the range between [fromTs] and [toTs].
 */
class TimestampRangeSync(
    channel: BaseChannel,
    trigger: SyncType,
    val fromTs: Long,
    val toTs: Long
) : SyncRequest(channel, trigger)
