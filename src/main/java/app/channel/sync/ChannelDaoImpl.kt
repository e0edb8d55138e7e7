/*
 * Stores group and feed channels as rows of one SQLite table and reads them back, keyed by
 * channel_url. Writes go through the writer database and reads through the reader, with multi-row
 * operations run inside runInTransaction blocks. Each row holds the channel's serialized bytes
 * plus columns filled by GroupChannelValuesMapper. readChannel turns a row back into a channel,
 * attaches a synced-range filter or a refresher, and restores its rowid. Custom-type queries and
 * the last-message reset build their SQL as text, where the key "global" widens the statement to
 * every channel instead of adding a custom-type condition.
 */
package app.channel.sync

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import channel.cache.GroupChannelRefresher
import channel.cache.GroupChannelTimestampFilter
import channel.cache.GroupChannelValuesMapper
import channel.cache.runInTransaction
import com.sendbird.android.user.Member
import com.sendbird.android.user.RestrictedUser
import com.sendbird.android.user.Sender
import com.sendbird.android.user.User
import app.database.ChannelDao
import app.database.SqliteTableAccess
import app.groupchannel.BaseChannel
import app.groupchannel.FeedChannel
import app.groupchannel.GroupChannel
import app.groupchannel.MessageType
import app.groupchannel.OpenChannel
import app.groupchannel.runWithChannel
import logging.LogCategory
import logging.Logger2 as Logger
import app.message.AdminMessage
import app.message.BaseMessage
import app.message.FileMessage
import app.message.AdminMessage2 as MultiFileMessage
import app.message.UserMessage
import table.ChannelTable

/**
 * Implements ChannelDao using insertRow, updateRows, queryRows and deleteRows inherited from
 * SqliteTableAccess, which is built over the given writer and reader databases.
 */
internal class ChannelDaoImpl(
    writer: SQLiteDatabase,
    reader: SQLiteDatabase
) : SqliteTableAccess(writer, reader), ChannelDao {

    /**
     * Every query and write in this class targets this one table, and the SQL builders below put
     * its name directly into the statement text.
     */
    private val tableName = "sendbird_channel_table"

    // region Data Source API -------------------------------------------------

    override fun upsert(channel: BaseChannel):Long {
        Logger.log(LogCategory.DB, ">> BaseChannelDaoImpl::upsert() ${channel.url}")
        // Open channels are never stored, and callers get 0 as the row id.
        if (channel is OpenChannel) return 0L

        val values: ContentValues = toContentValues(channel)
        return try {
            // The insert is tried first; if it throws SQLException, the row is treated as existing
            // and is updated in place by channel_url instead.
            val rowId =  insertRow(tableName, values)
            // The new row id is stored on the channel so later reads of rowId see it.
            channel.updateRowId(rowId)

            return rowId
        } catch (e: SQLException) {
            updateRows(tableName, values, "channel_url = ?", arrayOf(channel.url))
            // The update's result is not used, so this path returns the id the channel already
            // holds, or 0 if it never had one.
            channel.rowId ?: 0L
        }
    }

    override fun upsertAll(channels: Collection<BaseChannel>): Boolean {
        // An empty input does no work and reports false; a non-empty batch reports true once every
        // upsert has run.
        if (channels.isEmpty()) return false
        Logger.log(LogCategory.DB, ">> BaseChannelDaoImpl::upsertAll(). channels: ${channels.size}")

        return writer.runInTransaction {
            // The loop runs over a copy made by toList, not over the caller's collection directly,
            // and each upsert decides on its own between insert and update.
            channels.toList().forEach { upsert(it) }
            true
        }
    }

    override fun resetLastMessage(messagePurgeOffset: Map<String, Long>) {
        Logger.log(LogCategory.DB, ">> BaseChannelDaoImpl::resetLastMessage(), messagePurgeOffset=$messagePurgeOffset")
        // No statement is built for an empty map, because buildResetLastMessageSql would otherwise
        // emit an empty IN list.
        if (messagePurgeOffset.isEmpty()) return

        writer.runInTransaction {
            // Example with offsets news=100 and global=50: rows with has_last_message = 1 get
            // has_last_message 0 and last_message_ts set to created_at / 1000 when custom_type is
            // news and last_message_ts <= 100, or when last_message_ts <= 50 for any type. No
            // custom_type filter is added because global is present.
            val query = buildResetLastMessageSql(messagePurgeOffset)
            writer.execSQL(query)
        }
    }

    override fun getChannel(channelUrl: String): BaseChannel? {
        Logger.log(LogCategory.DB, ">> BaseChannelDaoImpl::get(), channelUrl=$channelUrl")
        // Only the first matching row is read, and a null cursor or an empty result gives null.
        return queryRows(tableName, ChannelTable.columns(), "channel_url = ?", arrayOf(channelUrl), null)?.use {
            if (it.moveToFirst()) readChannel(it) else null
        }
    }

    override fun loadChannelUrls(customTypes: List<String>): List<Pair<String, String>> {
        Logger.log(LogCategory.DB, ">> BaseChannelDaoImpl::loadChannelUrls(), customTypes=$customTypes")
        // Returning early keeps an empty list from being read as every channel, which the builder
        // selects when it adds no WHERE clause.
        if (customTypes.isEmpty()) return listOf()

        return reader.runInTransaction {
            val channelUrls = mutableListOf<Pair<String, String>>()
            val combined = buildSelectByCustomTypesQuery(customTypes)

            reader.rawQuery(combined, null).use {
                while (it.moveToNext()) {
                    // Column 0 is channel_url and column 1 is custom_type, in the order the
                    // builder's SELECT lists them.
                    channelUrls += it.getString(0) to it.getString(1)
                }
            }
            channelUrls
        }
    }

    override fun deleteAll(channelUrls: List<String>): Int {
        Logger.log(LogCategory.DB, ">> BaseChannelDaoImpl::deleteAll(), size=${channelUrls.size}")
        if (channelUrls.isEmpty()) return 0

        // Sums the rows each deleteChannel call removed; URLs with no row add 0, so the total can
        // be below channelUrls.size.
        var count = 0
        return writer.runInTransaction {
            channelUrls.forEach {
                deleteChannel(it).also { affectedRows -> count += affectedRows }
            }
            count
        }
    }

    override fun clear() {
        // A null selection with null arguments removes every row of the table.
        deleteRows(tableName, null, null)
    }

    override fun fetchAll(): List<BaseChannel> {
        Logger.log(LogCategory.DB, ">> BaseChannelDaoImpl::fetchAll()")
        val channels = mutableListOf<BaseChannel>()
        return reader.runInTransaction {
            val c = queryRows(
                    tableName,
                    ChannelTable.columns(),
                    null,
                    null,
                    null
            )
            // A null or empty cursor yields an empty list, and the cursor is closed here because
            // the use block below is skipped on this path.
            if ((c?.count ?: 0) == 0) {
                c?.close()
                return@runInTransaction emptyList()
            }

            c?.use {
                // A fresh cursor sits before the first row, so it is moved onto the first row
                // before the loop starts.
                if (!it.isAfterLast) it.moveToFirst()
                while (!it.isAfterLast) {
                    // Rows that readChannel returns as null are skipped, and the loop goes on to
                    // the next row.
                    readChannel(it)?.let { channel -> channels += channel }
                    it.moveToNext()
                }
            }

            channels
        }
    }

    override fun hasChannel(channelUrl: String): Boolean {
        Logger.log(LogCategory.DB, ">> BaseChannelDaoImpl::hasChannel(), channelUrl=$channelUrl")
        return queryRows(
                tableName,
                null,
                "channel_url = ?",
                arrayOf(channelUrl),
                null
        )?.use {
            // Any matching row counts as present, and a null cursor counts as absent.
            it.count > 0
        } ?: false
    }

    // endregion

    //region Helper functions
    fun readChannel(cursor: Cursor): BaseChannel? {
        // The channel is rebuilt only from these bytes; the columns read below add only sync state
        // and the row id.
        val serializedData = cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_data"))
        // dispatches on the model type; only the channel branch matches BaseChannel
        return when (BaseChannel::class) {
            GroupChannel::class, FeedChannel::class, BaseChannel::class -> BaseChannel.deserialize(serializedData)?.apply {
                // A stored synced range applies only when both bounds are positive; for example,
                // oldest=0 means no range, so the channel gets GroupChannelRefresher instead of a
                // timestamp filter.
                val from = cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_oldest"))
                val until = cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_latest"))
                if (from > 0 && until > 0) {
                    // A synced_range_prev_done value of 1 marks the range as fully synced, and any
                    // other value means false.
                    val isFullySynced = cursor.getInt(cursor.getColumnIndexOrThrow("synced_range_prev_done")) == 1
                    runWithChannel(GroupChannelTimestampFilter(from, until, isFullySynced))
                } else {
                    runWithChannel(GroupChannelRefresher)
                }
                val rowId = try { cursor.getLong(cursor.getColumnIndexOrThrow("rowid")) } catch (e: IllegalStateException) {
                    Logger.error("Failed to get rowId from cursor: ${Log.getStackTraceString(e)}")
                    null
                }
                // The row id is applied only if it was read.
                rowId?.also { updateRowId(it) }
            }
            UserMessage::class, FileMessage::class, AdminMessage::class, BaseMessage::class -> {
                BaseMessage.deserialize(serializedData)
                null
            }
            User::class, Sender::class, Member::class, RestrictedUser::class -> {
                User.buildFromSerializedData(serializedData)
                null
            }
            else -> null
        }
    }

    /**
     * Builds the column values for one table row from the channel: the mapper-supplied columns
     * plus serialized_data and channel_type.
     */
    fun toContentValues(content: BaseChannel): ContentValues {
        val values = ContentValues()

        return when (BaseChannel::class) {
            GroupChannel::class, FeedChannel::class, BaseChannel::class -> {
                // The mapper writes its columns into values first, and the two puts below come
                // after it, so for those two keys their values are the ones stored.
                content.runWithChannel(GroupChannelValuesMapper(values))
                values.apply {
                    put("serialized_data", content.serialize())
                    put("channel_type", content.channelType.value)
                }
            }
            UserMessage::class,
            FileMessage::class,
            MultiFileMessage::class,
            AdminMessage::class,
            BaseMessage::class -> {
                val model = content as BaseMessage
                values.apply {
                    put("channel_url", model.channelUrl)
                    put("channel_type", model.channelType.value)
                    put("message_id", model.messageId)
                    put("request_id", model.requestId)
                    put("created_at", model.createdAt)
                    put("updated_at", model.updatedAt)
                    put("sending_status", model.sendingStatus.value)
                    put("notification_message_status", model.notificationMessageStatus.value)
                    put("custom_type", model.customType)
                    put("sender_user_id", model.sender?.userId.orEmpty())
                    put("message_type", when (model) {
                        is UserMessage -> MessageType.USER.value
                        is FileMessage, is MultiFileMessage -> MessageType.FILE.value
                        is AdminMessage -> MessageType.ADMIN.value
                        else -> ""
                    })
                    put("parent_message_id", model.parentMessageId)
                    put("is_reply_to_channel", model.isReplyToChannel)
                    put("poll_id", model.poll?.pollId ?: 0L)
                    put("serialized_data", model.serializedData)
                    put("auto_resend_registered", model.autoResendRegistered)
                }
            }
            User::class, Sender::class, Member::class, RestrictedUser::class -> {
                val model = content as User
                values.apply {
                    put("user_id", model.userId)
                    put("user_nickname", model.nickname)
                    put("user_plain_profile_url", model.plainProfileUrl)
                    put("user_require_auth", model.requireAuth)
                    put("user_updated_at", 0L)
                    put("user_hash", model.userHash)
                    put("serialized_data", model.serializedData)
                }
            }
            else -> values
        }
    }

    // custom types can include special values like "global" that do not represent instant custom types
    private fun buildSelectByCustomTypesQuery(customTypes: List<String>): String {
        // A "global" entry turns off filtering: [global, news] selects every channel, while [news,
        // sports] gives WHERE custom_type IN ('news', 'sports').
        val hasGlobal = customTypes.contains("global")
        val actualTypes = customTypes.toMutableList().apply { remove("global") }
        return buildString {
            append("SELECT channel_url, custom_type ")
            append("FROM $tableName ")
            if (!hasGlobal && actualTypes.isNotEmpty()) {
                append("WHERE ")
                // Single quotes inside a type are doubled so each type stays one SQL string
                // literal; for example, it's becomes 'it''s'.
                append("custom_type IN (${actualTypes.joinToString(", ", transform = { type -> "'${type.replace("'", "''")}'" })})")
                append(";")
            }
        }
    }

    // lastmessage will be reset of channels with messages that have up to these timestamps (inclusive)
    private fun buildResetLastMessageSql(lastMessageOffsets: Map<String, Long>): String {
        // Per-type WHEN branches come before the global one, and CASE takes the first branch that
        // matches. So with news=100 and global=200, a news row at 150 fails its own branch but is
        // still reset by the global branch.
        val hasGlobal = lastMessageOffsets.containsKey("global")
        val channelKeys = lastMessageOffsets.keys.toMutableList().apply { remove("global") }

        return buildString {
            // first update the has_last_message setting to 0
            append("UPDATE $tableName SET ")
            append("has_last_message = CASE ")
            channelKeys.forEach { customType ->
                lastMessageOffsets[customType]?.let { timestamp ->
                    append("WHEN custom_type = '${customType.replace("'", "''")}' AND last_message_ts <= $timestamp THEN 0 ")
                }
            }

            // handle global case
            lastMessageOffsets["global"]?.let { globalTs ->
                append("WHEN last_message_ts <= $globalTs THEN 0 ")
            }

            // ELSE keeps the current value for rows that no branch matches.
            append("ELSE has_last_message END, ")
            // SQLite evaluates every SET expression against the row's old values, so this CASE
            // still tests the original last_message_ts even though has_last_message changes in the
            // same statement.
            append("last_message_ts = CASE ")
            channelKeys.forEach { customType ->
                lastMessageOffsets[customType]?.let { timestamp ->
                    append("WHEN custom_type = '${customType.replace("'", "''")}' AND last_message_ts <= $timestamp THEN created_at / 1000 ")
                }
            }

            lastMessageOffsets["global"]?.let { globalTs ->
                append("WHEN last_message_ts <= $globalTs THEN created_at / 1000 ")
            }

            append("ELSE last_message_ts END ")
            // Only rows that still have a last message are touched.
            append("WHERE has_last_message = 1 ")

            // only channels that belong to one of the affected custom types
            if (hasGlobal.not()) {
                // Without a global key, the update is limited to the listed types; channelKeys is
                // non-empty here because resetLastMessage returns early on an empty map.
                append("AND custom_type IN (${channelKeys.joinToString(", ") { "'${it.replace("'", "''")}'" }});")
            }
        }
    }

    /**
     * Returns the number of rows deleted for the URL, which deleteAll adds to its total.
     */
    fun deleteChannel(channelUrl: String): Int {
        Logger.log(LogCategory.DB, ">> BaseChannelDaoImpl::delete(), channelUrl=$channelUrl}")
        return deleteRows(
                tableName,
                "channel_url = ?",
                arrayOf(channelUrl)
        )
    }
    // endregion
}
