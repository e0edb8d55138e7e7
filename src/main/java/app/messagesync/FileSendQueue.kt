/*
 * Sends queued file messages one channel at a time, in the order they were enqueued, and applies
 * each server reply to local state. enqueue adds an Item to the channel's queue and calls
 * sendNext. sendNext sends only the head of the queue, and only once its command is set. When the
 * reply arrives, dispatchCommand's callback runs the item's handler, clears the channel's sending
 * flag and calls sendNext again, so the queue drains one item at a time. A successful reply
 * updates the current user, the channel member, the last message and the message cache before the
 * handler runs.
 */
package app.messagesync

import app.channel.sync.ChannelEventProcessor
import app.groupchannel.BaseChannel
import app.groupchannel.eitherGroupOrFeed
import app.groupchannel.FeedChannel
import app.groupchannel.GroupChannel
import logging.Logger2
import app.message.AbstractMessage
import app.message.BaseMessage
import app.message.MessageFactory
import app.message.SendStatus
import api.client.ResponseCallback
import app.sendbird.util.ApiResult.ApiError
import app.sendbird.util.ApiResult
import app.sendbird.util.ApiResult.ApiSuccess
import app.util.SendResult
import app.session2.SessionState
import chat.commands.MessageSendHelper
import chat.commands.ReceivedMessageCommand
import chat.commands.SendCommand
import commands.ReceiveSBCommand
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdMalformedDataException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentMap

internal class FileSendQueue(
    private val context: SessionState,
    private val channelManager: ChannelEventProcessor,
) {
    // Items waiting to be sent, per channel. Each queue is locked on itself while it is read or changed.
    private val pendingQueues: ConcurrentMap<BaseChannel, ConcurrentLinkedQueue<Item>> = ConcurrentHashMap()

    // Whether a channel currently has a file message in flight.
    private var sendingChannels: ConcurrentMap<BaseChannel, Boolean> = ConcurrentHashMap()

    /**
     * Callers may enqueue an Item whose command is still null; it blocks the queue until the
     * command is set and sendNext is called again.
     */
    fun enqueue(channel: BaseChannel, item: Item) {
        Logger2.dev("enqueue(channelUrl: ${channel.url}, item: $item)")

        // The ConcurrentMap form of getOrPut does not replace a queue that is already stored, so
        // callers racing on the same channel add to one queue.
        pendingQueues.getOrPut(channel) { ConcurrentLinkedQueue() }.apply {
            synchronized(this) { add(item) }
        }
        // Starts sending right away if the channel is idle; otherwise the running send's callback
        // picks the item up later.
        sendNext(channel)
    }

    fun remove(channel: BaseChannel, item: Item) {
        Logger2.dev("remove(channelUrl: ${channel.url}, item: $item)")

        // Does nothing when the channel has no queue. An item that sendNext has already taken off
        // the queue is in flight and is not affected.
        val channelQueue = pendingQueues[channel] ?: return
        synchronized(channelQueue) {
            channelQueue.remove(item)
        }
    }

    /**
     * Sends file messages in the specified channel in FIFO manner.
     *
     * @param channel A channel to send a file message
     */
    @Synchronized
    fun sendNext(channel: BaseChannel) {
        // One send per channel at a time; the callback below resets the flag and resumes the
        // queue.
        if (sendingChannels[channel] == true) {
            Logger2.dev("sendFileMessageWithOrder: return early because it's already sending")
            return
        }
        // The flag is set before the queue is read so that a second call cannot also take the
        // head.
        sendingChannels[channel] = true

        val channelQueue = pendingQueues[channel] ?: run {
            Logger2.dev("sendFileMessageWithOrder: return early because the queue for the corresponding channel URL does not exist")
            return
        }
        val item = synchronized(channelQueue) {
            val item = channelQueue.peek()
            Logger2.dev("sendFileMessageWithOrder: peeked: $item, ${item?.let { "reqId=${it.sendFileMessageData.pendingMessage.requestId}, Ready=${it.command != null}" }}")
            // The queue is strictly FIFO: if the head's upload has not produced a command yet,
            // later ready items wait too. For example, with queue [A(command=null), B(ready)],
            // nothing is sent until A's command is set.
            if (item == null || item.command == null) {
                Logger2.dev("sendFileMessageWithOrder: command is null. waiting for upload to complete. $item")
                sendingChannels[channel] = false
                return
            } else {
                // The item is removed while the lock is held, so no other call can peek and send
                // it a second time.
                channelQueue.remove(item)
            }
            item
        } ?: return
        val command = item.command ?: return
        dispatchCommand(channel, command, item) { sendResult, isFromFallbackApi ->
            Logger2.dev("sendFileMessageWithOrder: onSent $sendResult, fromApi=$isFromFallbackApi")
            item.handler.invoke(sendResult, isFromFallbackApi)
            // The flag must be cleared before the recursive sendNext, or that call would return at
            // the guard and the rest of the queue would stall.
            sendingChannels[channel] = false

            sendNext(channel)
        }
    }

    private fun dispatchCommand(
        channel: BaseChannel,
        sendCommand: SendCommand,
        item: Item,
        handler: (sendResult: SendResult<BaseMessage, SendbirdException>, isFromFallbackApi: Boolean) -> Unit
    ) {

        // With the fallback API, the command carries a factory that builds an HTTP request for the
        // channel type and current user. Otherwise the factory is cleared.
        sendCommand.requestFactory = if (item.useFallbackApi) {
            val isOpenChannel = item.sendFileMessageData.channel.isOpenChannel
            ({
                MessageSendHelper.sendRequest(
                    context,
                    sendCommand.buildRequest(isOpenChannel, context.currentUserId)
                )
            })
        } else null
        context.requestQueue.sendCommand(true, sendCommand, object : ResponseCallback {
            override fun onResult(apiResult: ApiResult) {
                when (apiResult) {
                    is ApiSuccess -> {
                        // A reply of any type other than ReceivedMessageCommand is reported as a
                        // malformed-data failure, with the fallback flag set to false.
                        val receivedCommand = apiResult.value as ReceiveSBCommand
                        if (receivedCommand !is ReceivedMessageCommand) {
                            val e = SendbirdMalformedDataException("Failed to parse response in sendMessage(). sendCommand=${sendCommand.describe()}, received=${apiResult.value}")
                            Logger2.error(e.message)
                            val exception = ApiError(e)
                            Logger2.dev("send command result: $exception, fromFallbackApi: false")
                            handler.invoke(SendResult.FailureResult(exception.exception), false)
                            return
                        }

                        try {
                            Logger2.dev("handleNewMessageSent(command: $receivedCommand, channel: ${channel.toDebugString()})")
                            val message = MessageFactory.createFromCommand(channelManager.context, channelManager, receivedCommand)
                            // The thrown exception is turned into a failure result by the catch
                            // below, like any other SendbirdException raised while applying the
                            // reply.
                            if (message !is AbstractMessage) {
                                val e = SendbirdMalformedDataException("Failed to create BaseMessage in handleNewMessageResponse() with command [${receivedCommand.payload}]")
                                Logger2.error(e.message)
                                throw e
                            }
                            val currentUser = channelManager.context.currentUser
                            // When the sent message belongs to the current user, that user's
                            // properties are refreshed from the sender data that the server
                            // returned.
                            if (BaseMessage.belongsTo(message, currentUser)) {
                                val sender = message.sender
                                if (sender != null && currentUser != null) {
                                    currentUser.updateProperties(sender)
                                }
                            }
                            if (channel is GroupChannel || channel is FeedChannel) {
                                val lastMessageChanged = eitherGroupOrFeed(channel) { groupChannel ->
                                    val sender = message.sender
                                    val member = groupChannel.findMember(sender?.userId)
                                    if (sender != null && member != null) {
                                        member.updateFromSender(sender)
                                    }
                                    // Because && binds tighter than ||, a channel that restricts
                                    // updates and rejects this message yields false without
                                    // calling updateLastMessage. In every other case the result is
                                    // whatever updateLastMessage returns.
                                    val updated = if (groupChannel.restrictsLastMessageUpdate && !groupChannel.canUpdateLastMessage(message) || !groupChannel.updateLastMessage(message)) {
                                        false
                                    } else {
                                        true
                                    }
                                    if (updated) {
                                        channelManager.upsertChannel(channel)
                                    }
                                    // The message is written to the cache even when the last
                                    // message was not changed.
                                    channelManager.channelCache.upsertMessages(channel, listOf(message))
                                    updated
                                }
                                // A null result from eitherGroupOrFeed counts as unchanged, so no
                                // listener is notified.
                                if (lastMessageChanged ?: false) {
                                    channelManager.broadcast { it.onChannelChanged(channel) }
                                }
                            }
                            val result = ApiSuccess(message)
                            Logger2.dev("send command result: $result, fromFallbackApi: ${receivedCommand.fromFallbackApi}")
                            // The status is set before the handler runs, so the handler sees a
                            // message marked SUCCEEDED.
                            message.apply { setSendStatus(SendStatus.SUCCEEDED) }

                            handler.invoke(SendResult.StringSyncToken(message), receivedCommand.fromFallbackApi)
                        } catch (e: SendbirdException) {
                            val exception = ApiError(e)
                            Logger2.dev("send command result: $exception, fromFallbackApi: ${receivedCommand.fromFallbackApi}")

                            handler.invoke(SendResult.FailureResult(exception.exception), receivedCommand.fromFallbackApi)
                        }
                    }
                    is ApiError -> {
                        // Transport or server errors go straight to the handler, with the fallback
                        // flag taken from the error.
                        Logger2.dev("send command result: $apiResult, fromFallbackApi: ${apiResult.fromFallbackApi}")
                        handler.invoke(SendResult.FailureResult(apiResult.exception), apiResult.fromFallbackApi)
                    }
                }
            }
        })
    }

    /**
     * The command is a var because it may be set after enqueueing, when the upload finishes; until
     * then sendNext treats the item as not ready.
     */
    internal data class Item(
        val sendFileMessageData: FileMessageSender,
        val useFallbackApi: Boolean,
        var command: SendCommand?,
        val handler: (sendResult: SendResult<BaseMessage, SendbirdException>, isFromFallbackApi: Boolean) -> Unit
    ) {
        /**
         * Prints only the request id, the fallback flag and the command, leaving out the sender
         * data and the handler.
         */
        override fun toString(): String {
            return "Item(requestId=${sendFileMessageData.pendingMessage.requestId}, useFallbackApi=$useFallbackApi, command=$command)"
        }
    }
}
