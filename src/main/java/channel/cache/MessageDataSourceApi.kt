/*
 * Contract of the message cache. It covers loading, upserting, deleting and counting messages, and
 * applying poll, reaction and thread updates to cached messages.
 */
package channel.cache

import app.groupchannel.BaseChannel
import app.message.BaseMessage
import app.message.MessageStatus
import app.message.ReactionEvent
import app.message.SendStatus
import app.message.ThreadInfoUpdateEvent
import params.MessageListParams
import poll.Poll
import poll.PollUpdateEvent
import poll.PollVoteEvent

/**
 * The cached messages: pending and failed ones in memory, all of them in the local database.
 */
internal interface MessageDataSourceApi {
    fun clearMemoryCache()

    fun getAllPendingMessages(): List<BaseMessage>

    /**
     * autoResend is passed through, so the caller chooses whether loaded messages take part in
     * resending.
     */
    fun loadAllLocalMessages(autoResend: Boolean)

    /**
     * Each pair names a channel URL and the cutoff timestamp for that channel.
     */
    fun deleteMessagesBefore(channelUrlsToOffset: List<Pair<String, Long>>): Int

    /** First: whether the database write succeeded; second: the messages whose send status changed. */
    fun upsertMessages(channel: BaseChannel, messages: List<BaseMessage?>): Pair<Boolean, List<PendingMessage>>

    fun updateAutoResendMessages(autoResendMessages: List<BaseMessage>): List<PendingMessage>

    fun clearDb(): Boolean

    /**
     * The result is nullable, so a lookup can come back empty; shouldJoinUserTable asks for the
     * sender's profile from the user table.
     */
    fun loadMessage(channelUrl: String, messageId: Long, shouldJoinUserTable: Boolean): BaseMessage?

    fun loadMessages(ts: Long, channel: BaseChannel, params: MessageListParams, shouldJoinUserTable: Boolean): List<BaseMessage>

    fun truncateMessages(): Boolean

    fun deleteAllByIds(channelUrl: String, ids: List<Long>): Int

    fun cancelMessage(message: BaseMessage)

    /**
     * A null status is allowed; the result pairs an Int with a Long.
     */
    fun deleteMessagesOfChannels(channelUrls: List<String>, delivered: SendStatus?): Pair<Int, Long>

    fun updateAllNotificationMessageStatusBefore(channelUrl: String, targetTs: Long, messageStatus: MessageStatus): Boolean

    /**
     * delivered is nullable here as it is in deleteMessagesOfChannels.
     */
    fun getMessageCount(channelUrl: String, delivered: SendStatus?): Int

    fun updatePollsToMessage(channelUrl: String, polls: List<Poll>)

    fun updatePollVoteEvent(channelUrl: String, pollVoteEvent: PollVoteEvent)

    fun updatePollUpdateEvent(channelUrl: String, pollUpdateEvent: PollUpdateEvent)

    /**
     * The event is applied to the cached message, and the result is nullable.
     */
    fun updateReaction(channelUrl: String, event: ReactionEvent): BaseMessage?

    fun isDbReady(): Boolean

    /** Whether the cache database is kept in memory only, with no file on disk. */
    fun isMemoryOnly(): Boolean

    /** Writes out the database's pending changes and gives back the space of deleted rows. */
    fun flushAll()

    /**
     * The thread info event is applied to a cached message of the channel, and the result is
     * nullable.
     */
    fun updateThreadInfo(channelUrl: String, event: ThreadInfoUpdateEvent): BaseMessage?
}
