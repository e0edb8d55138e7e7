/*
 * Bridges a message collection's callbacks to a MessageEventListener, turning SDK BaseMessage
 * lists into domain Message objects through MessageMapper. loadMessages registers this handler
 * before it initializes the collection, then suspends until the API result arrives. Later live
 * events are filtered by their collectionEventSource, so only received, filled, deleted and
 * updated messages and typing changes reach the listener.
 */
package chat.messages.cache

import app.chat.message.MessageMapper
import chat.message.Message
import app.groupchannel.GroupChannel
import message.collection.CollectionEventSource
import message.collection.GroupChannelContext
import message.collection.GroupChannelCollectionHandler as MessageCollection
import com.sendbird.android.collection.MessageCollectionInitPolicy
import message.collection.MessageContext
import com.sendbird.android.exception.SendbirdException
import app.chat.listeners.MessageCollectionHandler
import com.sendbird.android.handler.MessageCollectionInitHandler
import app.message.BaseMessage
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal class MessageChannelHandler(
    val messageCollection: MessageCollection,
    val eventHandler: MessageEventSource.MessageEventListener
): MessageCollectionHandler {

    override fun onChannelDeleted(context: GroupChannelContext, channelUrl: String) {
        //no-op
    }

    // Only typing status changes are forwarded
    override fun onChannelChanged(context: GroupChannelContext, channel: GroupChannel) {
        if (context.collectionEventSource == CollectionEventSource.EVENT_TYPING_STATUS_UPDATED) {
            // The list is forwarded even when empty, so the listener also learns when nobody is
            // typing any more.
            eventHandler.onTypingStatusUpdated(channel.typingUsers.map { MessageMapper.toMessageSender(it) })
        }
    }

    override fun onHugeGapDetected() {
        //no-op
    }

    override fun onMessagesAdded(context: MessageContext, channel: GroupChannel, messages: List<BaseMessage>) {
        // Messages added by MESSAGE_FILL are reported as received, the same as live ones; any
        // other source is dropped.
        if (listOf(CollectionEventSource.EVENT_MESSAGE_RECEIVED, CollectionEventSource.MESSAGE_FILL).contains(context.collectionEventSource)) {
            eventHandler.onMessagesReceived(messages.mapNotNull { MessageMapper.toDomainMessage(it) })
        }
    }

    override fun onMessagesDeleted(context: MessageContext, channel: GroupChannel, messages: List<BaseMessage>) {
        if (context.collectionEventSource == CollectionEventSource.EVENT_MESSAGE_DELETED) {
            // mapNotNull drops messages the mapper cannot convert, so three deleted messages with
            // one unmappable reach the listener as two.
            eventHandler.onMessagesDeleted(messages.mapNotNull { MessageMapper.toDomainMessage(it) })
        }
    }

    override fun onMessagesUpdated(context: MessageContext, channel: GroupChannel, messages: List<BaseMessage>) {
        if (context.collectionEventSource == CollectionEventSource.EVENT_MESSAGE_UPDATED) {
            eventHandler.onMessagesUpdated(messages.mapNotNull { MessageMapper.toDomainMessage(it) })
        }
    }

    // Registers this handler and resumes with the messages from the API result
    suspend fun loadMessages(): List<Message> = suspendCoroutine { continuation ->
        messageCollection.setCollectionHandler(this)
        // The cached result is ignored, so the continuation is resumed only from onApiResult, and
        // a coroutine continuation may be resumed just once.
        messageCollection.initialize(MessageCollectionInitPolicy.CACHE_AND_REPLACE_BY_API, object: MessageCollectionInitHandler {
            override fun onCacheResult(list: List<BaseMessage>?, e: SendbirdException?) {
                //no-op
            }

            override fun onApiResult(list: List<BaseMessage>?, e: SendbirdException?) {
                if (e != null) {
                    continuation.resumeWithException(e)
                } else {
                    // With no exception the list is taken as non-null, and unmappable messages are
                    // skipped as in the event callbacks.
                    continuation.resume(list!!
                        .mapNotNull { MessageMapper.toDomainMessage(it) }
                    )
                }
            }
        })
    }
}
