/*
 * Helpers for sending messages: toFailedMessage turns a pending message into a FAILED or CANCELED
 * copy that carries the error code, and createUserMessage builds a user message from creation
 * parameters through the MessageFactory extension.
 */
package app.messagesync

import app.channel.sync.ChannelEventProcessor
import app.groupchannel.BaseChannel
import logging.Logger2
import app.message.AbstractMessage
import app.message.AdminMessage2
import app.message.BaseMessage
import app.message.FileMessage
import app.message.MessageFactory
import app.message.SendStatus
import app.message.UserMessage
import app.session2.SessionState
import app.util.SendResult
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.params.UserMessageCreateParams

/**
 * True only for a FailureResult.
 */
private fun isFailed(result: SendResult<*, *>): Boolean = when (result) {
    is SendResult.FailureResult<*> -> true
    else -> false
}

/**
 * Creates a copy of the pending message whose [SendStatus] is FAILED (or CANCELED).
 * For unhandled message types, null is returned.
 */
internal fun toFailedMessage(
    pendingMessage: BaseMessage,
    e: SendbirdException
): BaseMessage? {
    // A UserMessage is cloned and then safe-cast, so a clone of a different type gives null. File
    // and admin messages use copy(), and any other type gives null after a warning.
    val failedMessage = when (pendingMessage) {
        is UserMessage -> BaseMessage.clone(pendingMessage) as? UserMessage
        is FileMessage -> pendingMessage.copy()
        is AdminMessage2 -> pendingMessage.copy()
        else -> {
            Logger2.warn("Creating failed message for unsendable message from SDK: " + pendingMessage::class.java.simpleName)
            null
        }
    }
    return failedMessage?.apply {
        // error code 800240 marks a cancelled send
        val status = if (failedMessage is AbstractMessage && e.code == 800240) {
            SendStatus.CANCELED
        } else {
            SendStatus.FAILED
        }
        sendingStatus = status
        // The error code is recorded for both FAILED and CANCELED copies.
        errorCode = e.code
    }
}

internal fun createUserMessage(
    context: SessionState,
    channelManager: ChannelEventProcessor,
    channel: BaseChannel,
    creationParams: UserMessageCreateParams
): UserMessage {
    // with(MessageFactory) puts the extension createUserMessage in scope for the params object.
    return with(MessageFactory) { creationParams.createUserMessage(context, channelManager, channel) }
}
