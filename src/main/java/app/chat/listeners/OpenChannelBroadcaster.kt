/*
 * Internal. Creation comes as a list of channels, while update and delete each carry one channel,
 * with update typed as OpenChannel.
 */
package app.chat.listeners

import app.groupchannel.BaseChannel
import app.groupchannel.OpenChannel

/**
 * Told of open channels that were created, updated or deleted, one broadcast per change.
 */
internal interface OpenChannelBroadcaster {
    fun onOpenChannelCreated(channels: List<BaseChannel>)

    fun onOpenChannelUpdated(channel: OpenChannel)

    fun onOpenChannelDeleted(channel: BaseChannel)
}
