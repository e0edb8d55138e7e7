/*
 * Callbacks a message collection invokes for changes in its channel; all six must be implemented,
 * as none has a default. The message callbacks carry the changed messages as a list, together with
 * the channel and a MessageContext. The channel callbacks carry a GroupChannelContext, and a
 * deletion gives only the channel url.
 */
package app.chat.listeners

import app.groupchannel.GroupChannel
import app.message.BaseMessage
import message.collection.GroupChannelContext
import message.collection.MessageContext

/**
 * Gets the changes of a message collection: messages added, updated or deleted in its channel, the
 * channel changed or deleted, and a gap too large to fill, after which the collection should be
 * created again.
 */
interface MessageCollectionHandler {
    fun onMessagesAdded(context: MessageContext, channel: GroupChannel, messages: List<BaseMessage>)

    fun onMessagesUpdated(context: MessageContext, channel: GroupChannel, messages: List<BaseMessage>)

    fun onMessagesDeleted(context: MessageContext, channel: GroupChannel, messages: List<BaseMessage>)

    fun onChannelChanged(context: GroupChannelContext, channel: GroupChannel)

    fun onChannelDeleted(context: GroupChannelContext, channelUrl: String)

    fun onHugeGapDetected()
}
