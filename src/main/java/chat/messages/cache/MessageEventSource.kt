/*
 * Declares what the chat screen needs from the chat backend: connection and channel setup, a live
 * message collection that reports through MessageEventListener, paging of older messages, read
 * marking, sending text and files, and paged file sources filtered by MIME type.
 */
package chat.messages.cache

import app.storage2.FilePath
import chat.message.Message
import chat.message.Sender as MessageSender
import chat.message.ReadStatus
import chat.message.Thumbnail

/**
 * The chat backend of the support conversation: one channel, its messages as domain messages, and
 * paged sources of the files shared in it. Events of the live channel reach the
 * [MessageEventListener] given to [initMessageCollection].
 */
interface MessageEventSource {

    /** Connects [userId] and opens the support channel at [channelUrl]. */
    suspend fun setUp(userId: String, channelUrl: String)

    /** Opens the live message collection and returns its first page. */
    suspend fun initMessageCollection(listener: MessageEventListener): List<Message>

    /** True while older pages remain. */
    fun hasMoreMessages(): Boolean

    /** Loads one older page. */
    suspend fun refreshMessages(): List<Message>

    /**
     * Marks the channel as read for the connected user.
     */
    suspend fun markAsRead()

    /** The read position and unread count of the channel now. */
    fun getChannelSnapshot(): ReadStatus

    /** Sends a text message. */
    suspend fun loadMessageSource(text: String)

    /**
     * Sends a file under the given name and MIME type, with the requested thumbnail sizes.
     */
    suspend fun sendFile(file: FilePath, fileName: String, mimeType: String, thumbnails: List<Thumbnail.Size>)

    /** A paged source of the channel's file messages whose type matches [mimeTypeFilter]. */
    fun createFileSource(maxCacheSize: Int, mimeTypeFilter: String): ChannelRepository

    /**
     * Ends the connection that setUp made.
     */
    suspend fun disconnect()

    /**
     * Carries the live collection's events; the typing callback always gets the full current list,
     * not a change.
     */
    interface MessageEventListener {
        /** New messages arrived in the channel. */
        fun onMessagesReceived(messages: List<Message>)

        // Changed versions of messages already received.
        fun onMessagesUpdated(messages: List<Message>)

        // Messages removed from the channel.
        fun onMessagesDeleted(messages: List<Message>)

        /** The whole list of the users typing now. */
        fun onTypingStatusUpdated(senders: List<MessageSender>)

        /** A message this user sent was accepted by the server. */
        fun onMessageAdded(messages: List<Message>)

        /** A message this user is sending, before the server has accepted it. */
        fun onMessageUpdated(messages: List<Message>)
    }
}
