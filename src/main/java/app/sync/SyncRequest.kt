/*
 * Sealed base that carries the target channel and trigger for sync requests.
 */
package app.sync

import app.groupchannel.BaseChannel

sealed class SyncRequest(
    val channel: BaseChannel,
    val trigger: SyncType
)
