/*
 * Parses a SYEV command into a ChannelEvent built from the session and the payload. It counts as a
 * message command unless that event's category is CHANNEL_DELETED, and this is rechecked on each
 * read.
 */
package chat.commands

import app.channel.sync.ChannelEvent
import app.channel.sync.ChannelEventCategory
import app.command.CommandType
import app.session2.SessionState
import commands.ReceiveSBCommand

internal class ReceivedSyncEventCommand(
    context: SessionState,
    payload: String,
) : ReceiveSBCommand(
    type = CommandType.SYEV,
    payload = payload,
) {
    val channel: ChannelEvent = ChannelEvent(context, json)

    override val isMessageCommand: Boolean
        get() = channel.category() != ChannelEventCategory.CHANNEL_DELETED
}
