/*
 * Caches channel messages in two layers: a database reached through MessageDao jobs from
 * BaseDataSource, and in-memory per-channel maps of pending and failed messages guarded by one
 * ReentrantLock. upsertMessages and updateAutoResendMessages store rows, then pass each message
 * through getStatusChange, which moves it between the maps and reports its send-status transition
 * as a PendingMessage. The maps start empty and are filled by loadAllLocalMessages running a
 * LocalMessageLoader job. Poll, reaction, thread and most deletion calls act only on the database;
 * cancelMessage and deleteMessagesOfChannels also drop memory entries.
 */
package channel.cache

import app.database.MessageDao
import app.groupchannel.BaseChannel
import logging.Logger2
import app.message.BaseMessage
import app.message.MessageStatus
import app.message.ReactionEvent
import app.message.SendStatus
import app.message.ThreadInfoUpdateEvent
import app.session2.SessionState
import params.MessageListParams
import poll.Poll
import poll.PollUpdateEvent
import poll.PollVoteEvent
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class MessageDataSource internal constructor(
    override val context: SessionState,
    override val db: ChannelDatabase
) : BaseDataSource<MessageDao>(context, db), MessageDataSourceApi {
    // MutableMap<channelUrl, List<BaseMessage>>
    internal val pendingMessages: MutableMap<String?, MutableList<BaseMessage>> = LinkedHashMap()
    /**
     * Holds messages whose sendStatus is FAILED, keyed the same way as pendingMessages; entries
     * are found again by requestId when removed.
     */
    internal val failedMessages: MutableMap<String?, MutableList<BaseMessage>> = LinkedHashMap()
    /**
     * Guards both maps; LocalMessageLoader takes it from outside this class, so any code reading
     * or changing the maps must hold it.
     */
    internal val lock = ReentrantLock()

    override val dao: MessageDao
        get() = db.messageDao()

    /**
     * This gates DB upserts and pending-message reads, not writes to the memory maps.
     */
    private fun isDbDisabled() = !context.isUseCaching

    /**
     * Removes and returns the first message whose requestId equals the given one, or null; a null
     * requestId matches a stored null requestId.
     */
    private fun removeMessageByRequestId(
        messages: MutableList<BaseMessage>,
        requestId: String?
    ): BaseMessage? {
        val it = messages.iterator()
        while (it.hasNext()) {
            val message = it.next()
            if (message.requestId == requestId) {
                it.remove()
                return message
            }
        }
        return null
    }

    /**
     * Statuses other than FAILED and PENDING, such as SUCCEEDED, are not cached, so a succeeded
     * message simply drops out of memory once its old copy is removed.
     */
    private fun cacheMessage(message: BaseMessage) {
        when (message.sendStatus) {
            SendStatus.FAILED -> failedMessages.getOrPut(message.channelUrl) { ArrayList() }
                .add(message)
            SendStatus.PENDING -> pendingMessages.getOrPut(message.channelUrl) { ArrayList() }
                .add(message)
            else -> {}
        }
    }

    /**
     * Looks in the pending list first and falls back to the failed list only when no pending match
     * exists.
     */
    private fun removeCachedMessage(message: BaseMessage): BaseMessage? {
        val oldPendingMessage = pendingMessages[message.channelUrl]?.let {
            removeMessageByRequestId(it, message.requestId)
        }
        return oldPendingMessage ?: removeFailedCachedMessage(message)
    }

    private fun removeFailedCachedMessage(message: BaseMessage) =
        failedMessages[message.channelUrl]?.let {
            removeMessageByRequestId(it, message.requestId)
        }

    /**
     * Must run under the lock. Replaces any cached copy and classifies the move: a message cached
     * as PENDING arriving as SUCCEEDED is removed, not re-added, and yields PENDING_TO_SUCCEEDED;
     * an unseen PENDING message yields PENDING_CREATED; an unseen FAILED one yields NOTHING but is
     * still cached.
     */
    private fun getStatusChange(message: BaseMessage): PendingMessage {
        val oldMessage = removeCachedMessage(message)
        cacheMessage(message)
        val action = if (oldMessage != null) {
            when (oldMessage.sendStatus) {
                SendStatus.FAILED -> when (message.sendStatus) {
                    SendStatus.SUCCEEDED -> PendingMessage.Action.FAILED_TO_SUCCEEDED
                    SendStatus.PENDING -> PendingMessage.Action.FAILED_TO_PENDING
                    else -> PendingMessage.Action.NOTHING
                }
                SendStatus.PENDING -> when (message.sendStatus) {
                    SendStatus.SUCCEEDED -> PendingMessage.Action.PENDING_TO_SUCCEEDED
                    SendStatus.FAILED -> PendingMessage.Action.PENDING_TO_FAILED
                    else -> PendingMessage.Action.NOTHING
                }
                else -> PendingMessage.Action.NOTHING
            }
        } else {
            if (message.sendStatus == SendStatus.PENDING) {
                PendingMessage.Action.PENDING_CREATED
            } else {
                PendingMessage.Action.NOTHING
            }
        }
        return PendingMessage(oldMessage, message, action)
    }

    /**
     * Holds the lock for the whole batch, so other lock holders never see a half-applied list;
     * results keep the input order.
     */
    private fun updateMemoryCache(messages: List<BaseMessage>): List<PendingMessage> {
        Logger2.log(">> MessageDataSource::updateMemoryCache messages size: " + messages.size)
        lock.withLock {
            return messages.map { getStatusChange(it) }
        }
    }

    /**
     * Returns false without touching the database when caching is off or the channel isn't
     * syncable; otherwise returns the DAO's upsert result, with false as the job's default value.
     */
    private fun upsertDbCache(
        channel: BaseChannel,
        messages: List<BaseMessage?>
    ): Boolean {
        Logger2.log(">> MessageDataSource::upsertDbCache(), isMessageCacheSupported: ${channel.isSyncable}")
        if (isDbDisabled()) return false
        if (channel.isSyncable) {
            return dbJob<Boolean>(false) { db: MessageDao ->
                db.upsertMessages(
                    channel.url, messages
                )
            }
        }
        return false
    }

    /**
     * Drops NOTHING transitions and keeps input order; for example three messages yielding
     * NOTHING, PENDING_CREATED, NOTHING return just the PENDING_CREATED record.
     */
    private fun getChangedMessages(
        upserted: List<BaseMessage>,
        allowUnresolvedFile: Boolean = true,
        committed: List<BaseMessage>? = null
    ): List<PendingMessage> {
        val pendingMessages = updateMemoryCache(upserted)
        // keep only entries whose send status changed
        val records: MutableList<PendingMessage> = ArrayList()
        for (m in pendingMessages) {
            if (m.action == PendingMessage.Action.NOTHING) continue
            records.add(m)
        }
        return records
    }

    /**
     * Leaves the database untouched, so a later loadAllLocalMessages can refill the maps from it.
     */
    override fun clearMemoryCache() {
        Logger2.log(">> MessageDataSource::clearMemoryCache()")
        lock.withLock {
            failedMessages.clear()
            pendingMessages.clear()
        }
    }

    /**
     * Drops both map entries for each URL; URLs with no entry are ignored.
     */
    private fun clearMemoryCacheForChannels(channelUrls: List<String>) {
        Logger2.log(">> MessageDataSource::clearMemoryCache(), channels: ${channelUrls.size}")
        lock.withLock {
            for (url in channelUrls) {
                pendingMessages.remove(url)
                failedMessages.remove(url)
            }
        }
    }

    /**
     * Returns a new flattened list built under the lock, ordered by channel insertion and then by
     * add order; it is empty when caching is disabled even if the maps hold entries.
     */
    override fun getAllPendingMessages(): List<BaseMessage> {
        Logger2.log(">> MessageDataSource::loadAllPendingMessages()")
        if (isDbDisabled()) return emptyList()
        lock.withLock {
            return pendingMessages.values.flatten()
        }
    }

    /**
     * The loader appends to the maps without clearing existing entries first.
     */
    override fun loadAllLocalMessages(autoResend: Boolean) {
        Logger2.log(">> MessageDataSource::loadAllLocalMessages() autoResendEnabled=$autoResend")
        dbJob(null, LocalMessageLoader(autoResend, this))
    }

    /**
     * Each pair is a channel URL and the offset handed to the DAO; returns the DAO's count, with 0
     * as the job default.
     */
    override fun deleteMessagesBefore(channelUrlsToOffset: List<Pair<String, Long>>): Int {
        Logger2.log(">> MessageDataSource::deleteMessagesBefore(), channelUrlsToOffset = $channelUrlsToOffset")
        return addDbJob<Int>(0, useTransaction = false) {
            it.deleteMessagesBeforeOffsets(channelUrlsToOffset)
        }
    }

    /**
     * The database write comes first, and the memory maps are updated even when that write was
     * skipped; returns whether the DB write committed plus the records whose send status changed.
     */
    override fun upsertMessages(
        channel: BaseChannel,
        messages: List<BaseMessage?>
    ) : Pair<Boolean, List<PendingMessage>> {
        Logger2.log(">> MessageDataSource::upsertMessages(), isMessageCacheSupported: ${channel.isSyncable}")
        val committed = upsertDbCache(channel, messages)
        val records = getChangedMessages(messages as List<BaseMessage>)
        return committed to records
    }

    /**
     * Copies each message for resend, marking the copy FAILED with auto-resend off; messages for
     * which copyForResend returns null are dropped. Unlike upsertMessages, the result includes
     * NOTHING records and the DB write is not gated by isDbDisabled.
     */
    override fun updateAutoResendMessages(autoResendMessages: List<BaseMessage>): List<PendingMessage> {
        Logger2.log(">> messages size: "+autoResendMessages.size)
        val messages = autoResendMessages.mapNotNull {
            BaseMessage.copyForResend(it)?.also { copied ->
                copied.sendStatus = SendStatus.FAILED
                copied.setAutoResend(false)
            }
        }
        // Grouping gives the DAO one upsert call per channel URL.
        val messagesPerChannel = messages.groupBy { it.channelUrl }
        addDbJob<Any>(true, false) { db ->
            messagesPerChannel.forEach { (channelUrl, messages) ->
                db.upsertMessages(channelUrl, messages)
            }
        }
        return updateMemoryCache(messages)
    }

    /**
     * Clears the DAO inside a transaction; the in-memory maps are left as they are.
     */
    override fun clearDb(): Boolean {
        Logger2.log(">> MessageDataSource::clearDb()")
        return addDbJob<Boolean>(true, useTransaction = true) { db ->
            db.clear()
            true
        }
    }

    override fun loadMessage(
        channelUrl: String,
        messageId: Long,
        shouldJoinUserTable: Boolean
    ): BaseMessage? {
        Logger2.log(
            ">> MessageDataSource::BaseMessage(), channelUrl: " + channelUrl + ", messageId = " + messageId + ", shouldJoinUserTable = " + shouldJoinUserTable
        )
        return dbJob<BaseMessage?>(null) { db: MessageDao ->
            db.findMessageByChannelAndId(
                channelUrl, messageId, shouldJoinUserTable
            )
        }
    }

    override fun loadMessages(
        ts: Long,
        channel: BaseChannel,
        params: MessageListParams,
        shouldJoinUserTable: Boolean
    ): List<BaseMessage> {
        Logger2.log(
            ">> MessageDataSource::loadMessages(). ts: " + ts + ", channel: " + channel.url + ", params: " + params + ", shouldJoinUserTable: " + shouldJoinUserTable
        )
        return dbJob(emptyList()) { db: MessageDao ->
            db.loadMessages(
                ts, channel, params, shouldJoinUserTable
            )
        }
    }

    /**
     * Any Throwable from deleteAllSafely is logged and turned into false rather than rethrown.
     */
    override fun truncateMessages() = addDbJob<Boolean>(
        false,
        useTransaction = false
    ) { obj: MessageDao ->
        try {
            obj.deleteAllSafely()
            true
        } catch (e: Throwable) {
            Logger2.logException(e)
            false
        }
    }

    override fun deleteAllByIds(
        channelUrl: String,
        ids: List<Long>
    ): Int {
        Logger2.log(">> MessageDataSource::deleteAllByIds(). ids: ${ids.size}")
        return addDbJob<Int>(
            0,
            useTransaction = false
        ) { db: MessageDao ->
            db.deleteMessagesByIds(
            channelUrl, ids)
        }
    }

    /**
     * Deletes the unsent message from the database and removes the in-memory entry.
     */
    override fun cancelMessage(message: BaseMessage) {
        Logger2.log(">> MessageDataSource::cancelMessage(), requestId = ${message.requestId}")

        // The DB delete is queued before the memory removal, which matches by requestId in the
        // pending list first and then the failed list.
        addDbJob(
            emptyList(),
            useTransaction = false
        ) {
             db ->
            db.deleteLocalMessages(message.channelUrl, listOf(message))
        }

        // Delete from cache
        lock.withLock {
            removeCachedMessage(message)
        }
    }
    /**
     * Memory entries for these channels are cleared regardless of status, while the DB delete is
     * limited by status; returns the DAO's pair, or 0 to 0L as the job default.
     */
    override fun deleteMessagesOfChannels(channelUrls: List<String>, status: SendStatus?) : Pair<Int, Long> {
        Logger2.log(">> MessageDataSource::deleteMessagesOfChannels(): ${channelUrls.size}, sendingStatus: $status")
        clearMemoryCacheForChannels(channelUrls)
        return addDbJob<Pair<Int, Long>>(
            0 to 0L,
            useTransaction = false
        ) { db ->
            db.deleteChannelMessagesWithStatus(channelUrls, status)
        }
    }
    override fun updateAllNotificationMessageStatusBefore(
        channelUrl: String,
        targetTs: Long,
        messageStatus: MessageStatus
    ): Boolean {
        Logger2.log(">> MessageDataSource::updateAllNotificationMessageStatusBefore(), channelUrl=" + channelUrl + ", timestamp = " + targetTs)
        return dbJob<Boolean>(false) {
            db -> db.updateMessageStatusBefore(channelUrl, targetTs, messageStatus)
        }
    }
    override fun getMessageCount(channelUrl: String, sendingStatus: SendStatus?): Int {
        val count = dbJob<Int>(0) {
            db -> db.countMessagesByStatus(channelUrl, sendingStatus)
        }
        Logger2.log(">> MessageDataSource::getMessageCount(). channelUrl: $channelUrl, sendingStatus: $sendingStatus, count: $count")
        return count
    }

    /**
     * Poll updates change only stored rows; no in-memory entry is touched.
     */
    override fun updatePollsToMessage(channelUrl: String, polls: List<Poll>) {
        Logger2.log(">> MessageDataSource::updatePollToMessage(). channelUrl: $channelUrl, polls: $polls")
        dbJob<Unit?>(null) { db ->
            db.updatePolls(channelUrl, polls)
        }
    }

    override fun updatePollVoteEvent(channelUrl: String, pollVoteEvent: PollVoteEvent) {
        Logger2.log(">> MessageDataSource::updatePollVoteEventToMessage(). channelUrl: $channelUrl, pollVoteEvent: $pollVoteEvent")
        dbJob<Unit?>(null) { db ->
            db.updatePollVoteEvent(channelUrl, pollVoteEvent)
        }
    }

    override fun updatePollUpdateEvent(channelUrl: String, pollUpdateEvent: PollUpdateEvent) {
        Logger2.log(">> MessageDataSource::updatePollUpdateEventToMessage(). channelUrl: $channelUrl, pollUpdateEvent: $pollUpdateEvent")
        dbJob<Unit?>(null) { db ->
            db.updatePollUpdateEvent(channelUrl, pollUpdateEvent)
        }
    }

    /**
     * Writes the message back only when applyReactionEvent returns true; returns the updated
     * message, or null when it isn't found or the event changed nothing.
     */
    override fun updateReaction(channelUrl: String, event: ReactionEvent) : BaseMessage? {
        Logger2.log(">> MessageDataSource::updateReaction()")

        return dbJob<BaseMessage?>(null) { db ->
            var message = db.findMessageByChannelAndId(channelUrl, event.messageId)
            message = message?.takeIf { it.applyReactionEvent(event) }
            message?.also { serverMessage ->
                db.updateMessage(channelUrl, serverMessage)
            }
        }
    }

    override fun updateThreadInfo(channelUrl: String, event: ThreadInfoUpdateEvent) : BaseMessage? {
        Logger2.log(">> MessageDataSource::updateThreadInfo()")

        return dbJob<BaseMessage?>(null) { db ->
            var message = db.findMessageByChannelAndId(channelUrl, event.messageId)
            // Same pattern as updateReaction: the row is rewritten only when applyThreadInfoUpdate
            // reports a change, otherwise null is returned.
            message = message?.takeIf { it.applyThreadInfoUpdate(event) }
            message?.also { serverMessage ->
                db.updateMessage(channelUrl, serverMessage)
            }
        }
    }
}
