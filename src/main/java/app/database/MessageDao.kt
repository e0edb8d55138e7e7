package app.database

import app.groupchannel.BaseChannel
import app.message.BaseMessage
import app.message.SendStatus
import app.message.MessageStatus as NotificationStatus
import params.MessageListParams
import poll.Poll
import poll.PollUpdateEvent
import poll.PollVoteEvent

/**
 * The cached messages table.
 */
internal interface MessageDao {
    /** Deletes, per channel, the messages created before its offset; returns the number deleted. */
    fun deleteAllBefore(channelUrlsToOffset: List<Pair<String, Long>>): Int

    fun applyPollVote(channelUrl: String, pollVoteEvent: PollVoteEvent)

    fun applyPolls(channelUrl: String, polls: List<Poll>)

    fun applyPollUpdate(channelUrl: String, pollUpdateEvent: PollUpdateEvent)

    fun clear()

    fun loadAllFailedMessages(): List<BaseMessage>

    /** Deletes the given local (unsent) messages; one result per message, true when it was deleted. */
    fun deleteLocalMessages(channelUrl: String, messages: List<BaseMessage>): List<Boolean>

    fun updateAllNotificationStatusBefore(channelUrl: String, timestamp: Long, messageStatus: NotificationStatus): Boolean

    fun loadMessages(timestamp: Long, channel: BaseChannel, params: MessageListParams, withUser: Boolean): List<BaseMessage>

    fun vacuum()

    fun deleteInvalidAndLoadAllPendingMessages(autoResendEnabled: Boolean): List<BaseMessage>

    fun deleteAllByIds(channelUrl: String, messageIds: List<Long>): Int

    fun upsertAll(channelUrl: String, messages: List<BaseMessage>): Boolean

    fun getMessage(channelUrl: String, messageId: Long, withUser: Boolean = false): BaseMessage?

    fun upsert(channelUrl: String, message: BaseMessage): Long

    /** Deletes the messages of the channels (only those with [sendingStatus] when given); returns the count and bytes freed. */
    fun deleteAll(channelUrls: List<String>, sendingStatus: SendStatus?): Pair<Int, Long>

    fun count(channelUrl: String, sendingStatus: SendStatus?): Int

    // The names the message data source calls.
    fun deleteMessagesBeforeOffsets(channelUrlsToOffset: List<Pair<String, Long>>): Int = deleteAllBefore(channelUrlsToOffset)

    fun upsertMessages(channelUrl: String, messages: List<BaseMessage?>): Boolean = upsertAll(channelUrl, messages.filterNotNull())

    fun updateMessage(channelUrl: String, message: BaseMessage): Long = upsert(channelUrl, message)

    fun findMessageByChannelAndId(channelUrl: String, messageId: Long, withUser: Boolean = false): BaseMessage? =
        getMessage(channelUrl, messageId, withUser)

    fun deleteMessagesByIds(channelUrl: String, messageIds: List<Long>): Int = deleteAllByIds(channelUrl, messageIds)

    fun deleteChannelMessagesWithStatus(channelUrls: List<String>, sendingStatus: SendStatus?): Pair<Int, Long> =
        deleteAll(channelUrls, sendingStatus)

    /** Empties the table and gives the freed space back to the file system. */
    fun deleteAllSafely() {
        clear()
        vacuum()
    }

    fun updateMessageStatusBefore(channelUrl: String, timestamp: Long, messageStatus: NotificationStatus): Boolean =
        updateAllNotificationStatusBefore(channelUrl, timestamp, messageStatus)

    fun countMessagesByStatus(channelUrl: String, sendingStatus: SendStatus?): Int = count(channelUrl, sendingStatus)

    fun updatePolls(channelUrl: String, polls: List<Poll>) = applyPolls(channelUrl, polls)

    fun updatePollVoteEvent(channelUrl: String, pollVoteEvent: PollVoteEvent) = applyPollVote(channelUrl, pollVoteEvent)

    fun updatePollUpdateEvent(channelUrl: String, pollUpdateEvent: PollUpdateEvent) = applyPollUpdate(channelUrl, pollUpdateEvent)

    fun getPendingMessages(autoResendEnabled: Boolean): List<BaseMessage> = deleteInvalidAndLoadAllPendingMessages(autoResendEnabled)

    fun getFailedMessages(): List<BaseMessage> = loadAllFailedMessages()
}
