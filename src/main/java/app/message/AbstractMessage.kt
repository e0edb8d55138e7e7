/*
 * A sealed base between BaseMessage and the concrete message classes that adds no state of its
 * own. Each constructor forwards its arguments unchanged to the matching BaseMessage constructor.
 */
package app.message

import app.channel.sync.ChannelEventProcessor
import app.groupchannel.BaseChannel
import app.session2.SessionState
import com.google.gson.JsonObject
import com.sendbird.android.user.Sender

/**
 * Common base for message types built on [BaseMessage].
 */
sealed class AbstractMessage : BaseMessage {
    /**
     * Used for messages read from a JSON payload, such as a server response; the parsing is done
     * by BaseMessage.
     */
    constructor(
        context: SessionState,
        channelManager: ChannelEventProcessor,
        jsonObject: JsonObject
    ) : super(context, channelManager, jsonObject)

    /**
     * Used for messages created locally before sending, from a request id, creation time, optional
     * sender and starting status.
     */
    constructor(
        context: SessionState,
        channelManager: ChannelEventProcessor,
        channel: BaseChannel,
        requestId: String,
        createdAt: Long,
        sender: Sender?,
        status: SendStatus
    ) : super(context, channelManager, channel, requestId, createdAt, sender, status)
}
