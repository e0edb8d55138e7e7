/*
 * Being a fun interface, it can be passed as a lambda. The result and handler are typed loosely,
 * so the receiver casts them according to whether the send succeeded.
 */
package app.messagesync

import app.groupchannel.BaseChannel
import app.message.BaseMessage

/**
 * Gets the end of a file message send: the channel; the sent message (on success) or the pending
 * one (on failure); whether the reply came over the fallback API (a Boolean, on success) or the
 * error that stopped the send (a SendbirdException, on failure); and the caller's handler of the
 * send (the file or multiple-files handler), if any.
 */
fun interface SendCallback {
    fun onSend(channel: BaseChannel, message: BaseMessage, result: Any, handler: Any?)
}
