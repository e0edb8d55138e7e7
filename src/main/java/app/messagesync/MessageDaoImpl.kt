/*
 * Caches chat messages in the SQLite table sendbird_message_table, using the writer handle for
 * changes and the reader handle for queries. Each row holds the message as a serialized_data blob
 * plus columns that toContentValues fills and the where clauses filter on, such as channel, ids,
 * timestamps, statuses, type, parent and poll. readMessage rebuilds a message from the blob.
 * Writes go through upsert, which first deletes unsent rows with the same request id, then
 * inserts, and calls updateRow if the insert throws. buildBaseQuery, buildChannelQuery and
 * applyParamsFilter build the filters that queryMessages then runs, and most batch changes run
 * inside runInTransaction(writer).
 */
package app.messagesync

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.util.Log
import channel.cache.GroupChannelRefresher
import channel.cache.GroupChannelTimestampFilter
import channel.cache.GroupChannelValuesMapper
import cache.MessageCacheHelper
import channel.cache.runInTransaction
import columns.ColumnHolder
import com.sendbird.android.user.Member
import com.sendbird.android.user.RestrictedUser
import com.sendbird.android.user.Sender
import com.sendbird.android.user.User
import app.database.MessageDao
import app.database.SqliteTableAccess
import app.groupchannel.BaseChannel
import app.groupchannel.invokeOnChannel
import app.groupchannel.FeedChannel
import app.groupchannel.GroupChannel
import app.groupchannel.MessageType
import logging.LogCategory
import logging.Logger2
import app.message.AdminMessage
import app.message.AdminMessage2
import app.message.BaseMessage
import app.message.FileMessage
import app.message.MessageStatus as NotificationStatus
import app.message.ReplyType
import app.message.SendStatus
import app.message.UserMessage
import params.MessageListParams
import poll.Poll
import poll.PollUpdateEvent
import poll.PollVoteEvent

/**
 * The writer handle is passed to runInTransaction and used for VACUUM. The reader handle is passed
 * to SQLiteQueryBuilder.query in queryMessages and deleteAndCount.
 */
internal class MessageDaoImpl(writer: SQLiteDatabase, reader: SQLiteDatabase) :
    SqliteTableAccess(writer, reader), MessageDao {

    /**
     * Deletes, for each pair, the rows of that channel created at or before its time, all in one
     * DELETE. For example, [("a", 100), ("b", 200)] gives the selection (channel_url = 'a' AND
     * created_at <= 100) OR (channel_url = 'b' AND created_at <= 200). Returns the affected row
     * count.
     */
    override fun deleteAllBefore(channelUrlsToOffset: List<Pair<String, Long>>): Int {
        Logger2.log(LogCategory.DB, "deleteAllBefore in channelUrlsToOffset: $channelUrlsToOffset")
        // With no pairs, it returns 0 before any selection is built or any SQL runs.
        if (channelUrlsToOffset.isEmpty()) {
            return 0
        }

        // Channel URLs are placed straight into the SQL, so each is quoted with sqlEscapeString.
        // The times are Longs, so they need no quoting.
        val deleteSql =
            channelUrlsToOffset.joinToString(" OR ") { (channelUrl, baseTime): Pair<String, Long> ->
                "(channel_url = ${DatabaseUtils.sqlEscapeString(channelUrl)} AND created_at <= $baseTime)"
            }

        return runInTransaction(writer) {
            val affectedRows = deleteRows(
                tableName = "sendbird_message_table",
                selection = deleteSql
            )

            Logger2.log(LogCategory.DB, "deleteAllBefore(). affectedRows: $affectedRows")
            return@runInTransaction affectedRows
        }
    }

    /**
     * Reads the cached message, applies the vote to its poll and writes it back, all within one
     * runInTransaction block. If the message is not cached, nothing is written. The message keeps
     * its updatedAt, so updateRow's updated_at <= ? check matches the stored row.
     */
    override fun applyPollVote(channelUrl: String, pollVoteEvent: PollVoteEvent) {
        runInTransaction(writer) {
            val message = getMessage(channelUrl, pollVoteEvent.getMessageId()) ?: return@runInTransaction

            message.poll?.applyVoteEvent(pollVoteEvent)
            upsert(channelUrl, message)
        }
    }

    /**
     * Applies each poll to the message that owns it. Polls whose message is not cached are
     * skipped. A message is only rewritten when applyPoll returns true.
     */
    override fun applyPolls(channelUrl: String, polls: List<Poll>) {
        runInTransaction(writer) {
            polls.forEach { poll ->
                val message = getMessage(channelUrl, poll.messageId) ?: return@forEach

                if (message.applyPoll(poll)) {
                    upsert(channelUrl, message)
                }
            }
        }
    }

    /**
     * Same read, apply and upsert flow as applyPollVote. Upsert still runs when the message has no
     * poll.
     */
    override fun applyPollUpdate(channelUrl: String, pollUpdateEvent: PollUpdateEvent) {
        runInTransaction(writer) {
            val message = getMessage(channelUrl, pollUpdateEvent.getMessageId()) ?: return@runInTransaction

            message.poll?.applyUpdateEvent(pollUpdateEvent)
            upsert(channelUrl, message)
        }
    }

    /**
     * Calls deleteRows with only the table name, so no channel or status selection is passed.
     */
    override fun clear() {
        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::clear()")

        deleteRows(
            tableName = "sendbird_message_table",
        )
    }

    /**
     * Failed messages across all channels, oldest first, with no limit (-1) and without the user
     * join.
     */
    override fun loadAllFailedMessages(): List<BaseMessage> {
        Logger2.log(LogCategory.DB, "loadAllFailedMessages")
        return queryMessages(
            builder = buildBaseQuery(
                channelUrl = null,
                sendingStatus = SendStatus.FAILED,
                withUser = false
            ),
            order = "created_at ASC",
            limit = -1,
            withUser = false
        )
    }

    /**
     * For each message, deletes the rows of this channel that share its request id and are not
     * SUCCEEDED. The returned list lines up with the input by index: true where at least one row
     * was removed.
     */
    override fun deleteLocalMessages(
        channelUrl: String,
        messages: List<BaseMessage>
    ): List<Boolean> {
        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::deleteLocalMessages()")

        return runInTransaction(writer) {
            messages.map {
                hasUnsentRequest(channelUrl, it)
            }
        }
    }

    /**
     * Sets the given notification status on every SUCCEEDED message in the channel created before
     * the timestamp whose status differs from it. It always returns true once the block completes.
     */
    override fun updateAllNotificationStatusBefore(
        channelUrl: String,
        timestamp: Long,
        messageStatus: NotificationStatus
    ): Boolean {
        Logger2.log(
            LogCategory.DB,
            "updateAllNotificationStatusBefore in channel: $channelUrl, ts: $timestamp, messageStatus: $messageStatus"
        )
        return runInTransaction(writer) {
            loadMessagesBefore(
                channelUrl = channelUrl,
                timestamp = timestamp,
                messageStatus = messageStatus
            ).forEach {
                it.notificationStatus = messageStatus
                // updatedAt is left unchanged, so the row still passes updateRow's updated_at <= ?
                // check and is rewritten.
                updateRow(channelUrl, it)
            }
            return@runInTransaction true
        }
    }

    /**
     * Builds one ascending list from up to three queries: earlier rows, rows at the timestamp, and
     * later rows. Example: rows at 80, 90, 100, 110, 120, with timestamp 100, previousResultSize 2
     * and nextResultSize 1. The next query gives [110], the equal query prepends [100], and the
     * previous query prepends [80, 90], giving [80, 90, 100, 110].
     */
    override fun loadMessages(
        timestamp: Long,
        channel: BaseChannel,
        params: MessageListParams,
        withUser: Boolean
    ): List<BaseMessage> {
        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::loadMessages(), ts=$timestamp, channel: ${channel.url}, params: $params")
        val result = arrayListOf<BaseMessage>()

        // Later rows: the nearest ones first, capped at nextResultSize.
        if (params.nextResultSize > 0) {
            val builder = buildChannelQuery(channel, params, withUser).apply {
                appendWhere(" AND ")
                appendWhere("created_at > $timestamp")
            }

            val list = queryMessages(
                builder = builder,
                order = "created_at ASC",
                limit = params.nextResultSize,
                withUser = withUser
            )

            Logger2.log(LogCategory.DB, ">> MessageDaoImpl::loadMessages(). nextResultSize: ${params.nextResultSize}, listSize: ${list.size}")
            result.addAll(list)
        }

        // Rows at exactly the timestamp are fetched when isInclusive is set, and also when both
        // directions are requested. They have no limit.
        if ((params.previousResultSize > 0 && params.nextResultSize > 0) || params.isInclusive) {
            val builder = buildChannelQuery(channel, params, withUser).apply {
                appendWhere(" AND ")
                appendWhere("created_at = $timestamp")
            }
            val list = queryMessages(
                builder = builder,
                order = "created_at ASC",
                limit = -1,
                withUser = withUser
            )

            Logger2.log(LogCategory.DB, ">> MessageDaoImpl::loadMessages(). equals listSize: ${list.size}")
            // Prepended so they come before the later rows already in the list.
            result.addAll(0, list)
        }

        if (params.previousResultSize > 0) {
            val builder = buildChannelQuery(channel, params, withUser).apply {
                appendWhere(" AND ")
                appendWhere("created_at < $timestamp")
                // When the channel lambda yields a positive messageOffsetTimestamp, earlier rows
                // are also bounded below by it. A null result becomes 0, which adds no bound.
                val timestampOffset =
                    channel.invokeOnChannel { groupChannel -> groupChannel.messageOffsetTimestamp } ?: 0L
                if (timestampOffset > 0) {
                    appendWhere(" AND ")
                    appendWhere("created_at > $timestampOffset")
                }
            }
            // Sorted DESC so that LIMIT keeps the rows nearest the timestamp, then reversed back
            // to ascending before being prepended.
            val list = queryMessages(
                builder = builder,
                order = "created_at DESC",
                limit = params.previousResultSize,
                withUser = withUser
            ).reversed()

            Logger2.log(LogCategory.DB, ">> MessageDaoImpl::loadMessages(). prevResultSize: ${params.previousResultSize}, listSize: ${list.size}")
            result.addAll(0, list)
        }

        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::loadMessages(). total size: ${result.size}")

        // isReverse flips the whole combined list, giving newest first.
        return when {
            params.isReverse -> result.reversed()
            else -> result
        }
    }

    /**
     * VACUUM runs directly on the writer rather than in runInTransaction, because SQLite refuses
     * VACUUM inside an open transaction.
     */
    override fun vacuum() {
        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::vacuum()")
        writer.execSQL("VACUUM")
    }

    /**
     * Sorts pending messages into those that stay pending and those turned FAILED, then loads the
     * pending set again. Only messages still PENDING after the updates are returned.
     */
    override fun deleteInvalidAndLoadAllPendingMessages(autoResendEnabled: Boolean): List<BaseMessage> {
        Logger2.log(LogCategory.DB, "deleteInvalidAndLoadAllPendingMessages. autoResendEnabled=$autoResendEnabled")
        return runInTransaction(writer) {
            loadAllPending().apply {
                // Cutoff for stale messages. With now = 1,000,000 ms and a threshold of 100,000
                // ms, a message created at 850,000 is older than 900,000 and counts as stale.
                val staleUnixTime =
                    System.currentTimeMillis() - MessageCacheHelper.staleThresholdMillis()

                forEach { message ->
                    if (!message.autoResendRegistered) {
                        BaseMessage.duplicate(message)?.apply {
                            sendStatus = SendStatus.FAILED
                            errorCode = 800180
                            upsert(message.channelUrl, this)
                        }
                        return@forEach
                    }

                    // A registered message is failed when auto-resend is off or it is older than
                    // the cutoff, and its registration flag is cleared. Otherwise it stays PENDING
                    // and is returned. If duplicate returns null, the row is left as it is.
                    if (!autoResendEnabled || message.createdAt < staleUnixTime) {
                        BaseMessage.duplicate(message)?.apply {
                            sendStatus = SendStatus.FAILED
                            autoResendRegistered = false
                            upsert(message.channelUrl, this)
                        }
                    }
                }
            }.let { loadAllPending() }
        }
    }

    /**
     * Deletes each id in turn within this channel and sums the per-id counts. Ids that are not
     * found add 0.
     */
    override fun deleteAllByIds(channelUrl: String, messageIds: List<Long>): Int {
        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::deleteAllByIds(), url: $channelUrl, size=${messageIds.size}")

        if (messageIds.isEmpty()) {
            return 0
        }

        return runInTransaction(writer) {
            var result = 0

            messageIds.forEach {
                val deletedCount = deleteRows(
                    tableName = "sendbird_message_table",
                    selection = "channel_url = ? AND message_id = ?",
                    selectionArgs = arrayOf(channelUrl, it.toString())
                )

                Logger2.log(LogCategory.DB, "deleteAllByIds(). [$it] affectedRows : $deletedCount")

                result += deletedCount
            }
            return@runInTransaction result
        }
    }

    /**
     * Returns false for an empty list without opening a transaction. Otherwise it upserts each
     * message and returns true.
     */
    override fun upsertAll(channelUrl: String, messages: List<BaseMessage>): Boolean {
        if (messages.isEmpty()) {
            return false
        }

        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::upsertAll() count: ${messages.size}")

        return runInTransaction(writer) {
            messages.forEach {
                upsert(channelUrl, it)
            }

            return@runInTransaction true
        }
    }

    /**
     * Returns the first row matching channel and message id, or null when the cursor is null, the
     * row is missing, or deserializing fails.
     */
    override fun getMessage(
        channelUrl: String,
        messageId: Long,
        withUser: Boolean
    ): BaseMessage? {
        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::getMessage()")

        val args = arrayOf(channelUrl, messageId.toString())
        val tableName = when {
            // The LEFT OUTER JOIN keeps the message row even when its sender has no user row. The
            // user columns are then null.
            withUser -> "sendbird_message_table LEFT OUTER JOIN sendbird_user_table ON sendbird_message_table.sender_user_id = sendbird_user_table.user_id"
            else -> "sendbird_message_table"
        }

        return queryRows(
            tableName,
            when {
                withUser -> ColumnHolder.withUser()
                else -> ColumnHolder.base()
            },
            "channel_url = ? AND message_id = ?",
            args,
            null
        )?.use {
            // On an empty Android cursor, isAfterLast is true, so this returns null before
            // moveToFirst.
            if (it.isAfterLast) {
                return@use null
            }
            it.moveToFirst()
            readMessage(it, withUser)
        }
    }

    /**
     * Returns insertRow's result, or updateRow's count of updated rows when the insert throws
     * SQLException.
     */
    override fun upsert(channelUrl: String, message: BaseMessage): Long {
        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::upsert() messageId:[${message.messageId}], requestId: [${message.requestId}]")

        // The values are built once before the transaction. The same message is rebuilt again
        // inside updateRow if the fallback runs.
        val values = toContentValues(message)
        return runInTransaction(writer) {
            // Deletes unsent rows with the same request id so a local pending or failed copy does
            // not sit beside the stored message. SUCCEEDED rows are kept.
            hasUnsentRequest(channelUrl, message)
            try {
                insertRow(
                    tableName = "sendbird_message_table",
                    values = values
                )
            } catch (e: SQLException) {
                // Every SQLException goes to updateRow. That update only applies when the stored
                // updated_at is not newer than the message's.
                when (e) {
                    else -> {
                        updateRow(channelUrl, message)
                    }
                }
            }
        }
    }

    /**
     * Runs deleteAndCount for each channel in one runInTransaction block. Returns the total rows
     * deleted and the total serialized_data bytes measured.
     */
    override fun deleteAll(
        channelUrls: List<String>,
        sendingStatus: SendStatus?
    ): Pair<Int, Long> {
        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::deleteAll(), channelUrl size=${channelUrls.size}, sendingStatus=$sendingStatus")
        return runInTransaction(writer) {
            var affectedRowSum = 0
            var size = 0L
            channelUrls.forEach { channelUrl ->
                deleteAndCount(channelUrl, sendingStatus).let {
                    affectedRowSum += it.first
                    size += it.second
                }
            }
            return@runInTransaction affectedRowSum to size
        }
    }

    /**
     * With no status, deletes every row of the channel and reports size 0. With a status, it first
     * sums the blob lengths of matching rows, then deletes them.
     */
    private fun deleteAndCount(channelUrl: String, sendingStatus: SendStatus?): Pair<Int, Long> {
        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::deleteAll(), channelUrl=$channelUrl, sendingStatus: $sendingStatus")
        var size = 0L
        val (whereClause, whereArgs) = when (sendingStatus) {
            null -> "channel_url = ?" to arrayOf(channelUrl)
            else -> {
                val builder = buildBaseQuery(channelUrl, sendingStatus, false)
                // This scan only feeds the size. It reads the same rows the DELETE below targets,
                // selected by channel and sending status.
                builder.query(
                    reader,
                    ColumnHolder.base(),
                    null,
                    null,
                    null,
                    null,
                    null
                )?.use {
                    if (!it.isAfterLast) {
                        it.moveToFirst()
                    }
                    while (!it.isAfterLast) {
                        val blob = it.getBlob(it.getColumnIndexOrThrow("serialized_data"))
                        size += blob.size.toLong()
                        it.moveToNext()
                    }
                }

                "channel_url = ? AND sending_status = ?" to arrayOf(
                    channelUrl,
                    sendingStatus.value
                )
            }
        }

        return deleteRows(
            tableName = "sendbird_message_table",
            selection = whereClause,
            selectionArgs = whereArgs
        ) to size
    }

    /**
     * SUCCEEDED messages in the channel created strictly before the timestamp whose notification
     * status differs from the given one. They come in no particular order and with no limit.
     */
    private fun loadMessagesBefore(
        channelUrl: String?,
        timestamp: Long,
        messageStatus: NotificationStatus
    ): List<BaseMessage> {
        val builder = buildBaseQuery(
            channelUrl = channelUrl,
            sendingStatus = SendStatus.SUCCEEDED,
            withUser = false
        )

        builder.appendWhere(" AND ")
        builder.appendWhere("created_at < $timestamp")
        builder.appendWhere(" AND ")
        builder.appendWhere("notification_message_status != ")
        builder.appendWhereEscapeString(messageStatus.value)

        return queryMessages(
            builder = builder,
            order = null,
            limit = -1,
            withUser = false
        )
    }

    /**
     * Pending messages across all channels, oldest first, with no limit.
     * deleteInvalidAndLoadAllPendingMessages calls this before and after its updates.
     */
    fun loadAllPending(): List<BaseMessage> {
        Logger2.log(LogCategory.DB, "loadAllPendingMessages")
        return queryMessages(
            builder = buildBaseQuery(
                channelUrl = null,
                sendingStatus = SendStatus.PENDING,
                withUser = false
            ),
            order = "created_at ASC",
            limit = -1,
            withUser = false
        )
    }

    /**
     * Overwrites a row only if the stored updated_at is at most the message's. For example, a
     * stored 200 against an incoming 150 matches no row and returns 0, so an older copy never
     * replaces a newer one.
     */
    fun updateRow(
        channelUrl: String,
        message: BaseMessage
    ): Long = updateRows(
        tableName = "sendbird_message_table",
        values = toContentValues(message),
        selection = "channel_url = ? AND updated_at <= ? AND message_id = ?",
        selectionArgs = arrayOf(
            channelUrl,
            message.updatedAt.toString(),
            message.messageId.toString()
        )
    ).toLong()

    /**
     * Despite the name, this deletes the rows matching channel and request id whose status is not
     * SUCCEEDED. It returns true when at least one row was removed.
     */
    private fun hasUnsentRequest(channelUrl: String, message: BaseMessage): Boolean =
        deleteRows(
            tableName = "sendbird_message_table",
            selection = "channel_url = ? AND request_id = ? AND NOT sending_status = ?",
            selectionArgs = arrayOf(channelUrl, message.requestId, SendStatus.SUCCEEDED.value)
        ) >= 1

    /**
     * Counts the channel's rows, narrowed by sending status when one is given. The Long count is
     * narrowed to Int.
     */
    override fun count(
        channelUrl: String,
        sendingStatus: SendStatus?
    ): Int {
        Logger2.log(LogCategory.DB, ">> MessageDaoImpl::count(). channelUrl: $channelUrl, sendingStatus: $sendingStatus")
        val (whereClause, whereArgs) =
            when (sendingStatus) {
                null -> "channel_url = ?" to arrayOf(channelUrl)
                else -> "channel_url = ? AND sending_status = ?" to arrayOf(
                    channelUrl,
                    sendingStatus.value
                )
            }

        return countRows(
            tableName = "sendbird_message_table",
            selection = whereClause,
            selectionArgs = whereArgs
        ).toInt().also {
            Logger2.log(LogCategory.DB, ">> MessageDaoImpl::count(). count: $it")
        }
    }

    /**
     * Runs the builder's query on the reader. Each row goes through readMessage, and rows it
     * returns null for are dropped. The cursor is closed by use.
     */
    private fun queryMessages(
        builder: SQLiteQueryBuilder,
        order: String?,
        limit: Int,
        withUser: Boolean
    ): List<BaseMessage> {
        Logger2.log(LogCategory.DB, "loadMessage(), query builder: $builder, order: $order, limit: $limit")

        val list = arrayListOf<BaseMessage>()

        builder
            .query(
                /* db = */ reader,
                /* projectionIn = */ when {
                    withUser -> ColumnHolder.withUser()
                    else -> ColumnHolder.base()
                },
                /* selection = */ null,
                /* selectionArgs = */ null,
                /* groupBy = */ null,
                /* having = */ null,
                /* sortOrder = */ order,
                /* limit = */ when {
                    // A negative limit means no LIMIT clause. Callers pass -1 for unbounded
                    // queries.
                    limit >= 0 -> limit.toString()
                    else -> null
                }
            )
            ?.use {
                // A new cursor sits before the first row. An empty cursor reports isAfterLast, so
                // the loop body never runs.
                if (!it.isAfterLast) {
                    it.moveToFirst()
                }
                while (!it.isAfterLast) {
                    val message = readMessage(it, withUser)
                    if (message != null) {
                        list.add(message)
                    }

                    it.moveToNext()
                }
            }
        Logger2.log(LogCategory.DB, "++ total fetched message size=${list.size}")
        return list
    }

    /**
     * The where clause always starts with the sending-status test, so it is never empty. That is
     * why every later condition is appended with a leading " AND ".
     */
    private fun buildBaseQuery(
        channelUrl: String?,
        sendingStatus: SendStatus,
        withUser: Boolean
    ): SQLiteQueryBuilder {
        val builder = SQLiteQueryBuilder()
        builder.tables = when {
            withUser -> "sendbird_message_table LEFT OUTER JOIN sendbird_user_table ON sendbird_message_table.sender_user_id = sendbird_user_table.user_id"
            else -> "sendbird_message_table"
        }

        builder.appendWhere("sending_status = ")
        // appendWhereEscapeString adds the value as a quoted SQL literal, so the status and URL
        // need no bind arguments.
        builder.appendWhereEscapeString(sendingStatus.value)

        if (channelUrl != null) {
            builder.appendWhere(" AND ")
            builder.appendWhere("channel_url = ")
            builder.appendWhereEscapeString(channelUrl)
        }

        return builder
    }

    /**
     * SUCCEEDED messages of this channel, narrowed by the list params. Callers then add their
     * created_at bounds.
     */
    private fun buildChannelQuery(
        channel: BaseChannel,
        params: MessageListParams,
        withUser: Boolean
    ): SQLiteQueryBuilder = buildBaseQuery(channel.url, SendStatus.SUCCEEDED, withUser).apply {
        applyParamsFilter(params, this)
    }

    // Dispatches on the cached entity type; only the message branch yields a result.
    private fun readMessage(cursor: Cursor, withUser: Boolean) = when (BaseMessage::class) {
        // Deserializes a channel. If it has a synced range with both ends positive, a timestamp
        // filter is applied with the prev-done flag. Otherwise the refresher is applied. The
        // branch itself evaluates to null, whatever the deserialize result.
        GroupChannel::class, FeedChannel::class, BaseChannel::class -> {
            BaseChannel.deserialize(
                cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_data"))
            )?.apply {
                val rangeOldest =
                    cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_oldest"))
                val rangeLatest =
                    cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_latest"))
                var rowId: Long? = null

                when {
                    rangeOldest > 0 && rangeLatest > 0 -> {
                        val hasPrev =
                            cursor.getInt(cursor.getColumnIndexOrThrow("synced_range_prev_done")) == 1
                        this.invokeOnChannel(GroupChannelTimestampFilter(rangeOldest, rangeLatest, hasPrev))
                    }

                    else -> this.invokeOnChannel(GroupChannelRefresher)
                }

                try {
                    rowId = cursor.getLong(cursor.getColumnIndexOrThrow("rowid"))
                } catch (e: IllegalStateException) {
                    Logger2.error("Failed to get rowId from cursor: " + Log.getStackTraceString(e))
                }

                rowId?.let { lastMessageTs = it }
            }
            null
        }

        // Deserializes the message from its blob. Extra columns are read only when the user join
        // was used, since only then are they in the projection.
        UserMessage::class, FileMessage::class, AdminMessage::class, BaseMessage::class -> {
            BaseMessage.deserialize(
                cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_data"))
            )?.apply {
                if (withUser) {
                    MessageCacheHelper.readExtras(cursor, this)
                }
            }
        }

        // Parses the user blob but returns null, so queryMessages would drop such rows.
        User::class, Sender::class, Member::class -> {
            User.buildFromSerializedData(
                cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_data"))
            )
            null
        }

        RestrictedUser::class -> {
            User.buildFromSerializedData(
                cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_data"))
            )
            null
        }

        else -> null
    }

    /**
     * Adds optional filters to the builder and returns the same builder. Each one is prefixed with
     * " AND ".
     */
    private fun applyParamsFilter(
        params: MessageListParams,
        builder: SQLiteQueryBuilder
    ): SQLiteQueryBuilder {
        params.messageType.apply {
            // MessageType.ALL adds no type filter.
            if (this != MessageType.ALL) {
                builder.appendWhere(" AND ")
                builder.appendWhere("message_type = ")
                builder.appendWhereEscapeString(value)
            }
        }
        // A null sender list adds no filter. A non-null one keeps rows whose sender is in it.
        params.senderUserIds?.apply {
            builder.appendWhere(" AND ")
            builder.appendWhere("sender_user_id IS NOT NULL AND sender_user_id IN ${joinQuoted(this)}")
        }
        params.refinedCustomTypes.apply {
            // An empty type set, or one containing "*", matches every custom type, so no filter is
            // added.
            if (isNotEmpty() && !contains("*")) {
                builder.appendWhere(" AND ")
                builder.appendWhere("custom_type IS NOT NULL AND custom_type IN ${joinQuoted(toList())}")
            }
        }

        // NONE keeps only top-level messages (parent_message_id <= 0). ONLY_REPLY_TO_CHANNEL also
        // keeps replies flagged is_reply_to_channel. Other reply types add no filter.
        when (params.replyType) {
            ReplyType.NONE -> {
                builder.appendWhere(" AND ")
                builder.appendWhere("parent_message_id <= 0")
            }

            ReplyType.ONLY_REPLY_TO_CHANNEL -> {
                builder.appendWhere(" AND ")
                builder.appendWhere("(")
                builder.appendWhere("parent_message_id <= 0")
                builder.appendWhere(" OR ")
                builder.appendWhere("is_reply_to_channel = 1")
                builder.appendWhere(")")
            }

            else -> {}
        }

        return builder
    }

    /**
     * Builds the column values for upsert and updateRow. The keys must match the column names used
     * in the where clauses and readMessage, such as serialized_data, created_at and
     * sending_status.
     */
    fun toContentValues(content: BaseMessage): ContentValues = with(content) {
        when (BaseMessage::class) {
            GroupChannel::class, FeedChannel::class, BaseChannel::class -> {
                val channel = content as BaseChannel
                ContentValues().also {
                    channel.invokeOnChannel(GroupChannelValuesMapper(it))
                    it.put("serialized_data", channel.serialize())
                    it.put("channel_type", channel.channelType.value)
                }
            }

            UserMessage::class, FileMessage::class, AdminMessage2::class, AdminMessage::class, BaseMessage::class -> {
                ContentValues().also {
                    it.put("channel_url", channelUrl)
                    it.put("channel_type", channelType.value)
                    it.put("message_id", messageId)
                    it.put("request_id", requestId)
                    it.put("created_at", createdAt)
                    it.put("updated_at", updatedAt)
                    it.put("sending_status", sendStatus.value)
                    it.put("notification_message_status", notificationStatus.value)
                    it.put("custom_type", customType)
                    // Messages without a sender store an empty string, not null, in
                    // sender_user_id.
                    it.put("sender_user_id", sender?.userId ?: "")
                    // A file or multiple-files message is FILE, an admin message ADMIN. Any other
                    // type gets an empty message_type.
                    it.put(
                        "message_type", when (this) {
                            is UserMessage -> MessageType.USER.value
                            is FileMessage, is AdminMessage2 -> MessageType.FILE.value
                            is AdminMessage -> MessageType.ADMIN.value
                            else -> ""
                        }
                    )
                    it.put("parent_message_id", parentMessageId)
                    it.put("is_reply_to_channel", isReplyToChannel)
                    // poll_id is 0 when the message has no poll.
                    it.put("poll_id", this.poll?.pollId ?: 0L)
                    it.put("serialized_data", serialize())
                    it.put("auto_resend_registered", autoResendRegistered)
                }
            }

            // User-shaped values go to user_* columns plus the serialized user data.
            User::class, Sender::class, Member::class -> {
                val user = content as User
                ContentValues().also {
                    it.put("user_id", user.userId)
                    it.put("user_nickname", user.nickname)
                    it.put("user_plain_profile_url", user.plainProfileUrl)
                    it.put("user_require_auth", user.requireAuth)
                    // user_updated_at is always written as 0 here.
                    it.put("user_updated_at", 0L)
                    it.put("user_hash", user.userHash)
                    it.put("serialized_data", user.serializedData)
                }
            }

            RestrictedUser::class -> {
                val user = content as User
                ContentValues().also {
                    it.put("user_id", user.userId)
                    it.put("user_nickname", user.nickname)
                    it.put("user_plain_profile_url", user.plainProfileUrl)
                    it.put("user_require_auth", user.requireAuth)
                    it.put("user_updated_at", 0L)
                    it.put("user_hash", user.userHash)
                    it.put("serialized_data", user.serializedData)
                }
            }

            else -> {
                // Any other type yields empty values.
                ContentValues()
            }
        }
    }
}
