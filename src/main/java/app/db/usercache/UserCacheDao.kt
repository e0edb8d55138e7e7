/*
 * Stores cached users in an SQLite table and writes a row only when the incoming copy is newer and
 * has a different hash. Each write path turns a User and a timestamp into ContentValues through
 * toContentValues. updateAll runs the conditional update for each item. upsertAll tries an insert
 * first and falls back to that same conditional update when the insert throws an SQLException.
 * Both batch methods loop inside runInTransaction on the writer database and return only the users
 * whose row was written, and empty input returns an empty list before any database call.
 */
package app.db.usercache

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.database.SqliteTableAccess
import app.database.UserDao
import app.groupchannel.BaseChannel
import app.groupchannel.invokeOnChannel
import app.groupchannel.FeedChannel
import app.groupchannel.GroupChannel
import app.groupchannel.MessageType
import app.message.AbstractMessage
import app.message.AdminMessage
import app.message.BaseMessage
import app.message.FileMessage
import app.message.UserMessage
import channel.cache.GroupChannelValuesMapper
import channel.cache.UserCacheParams
import channel.cache.runInTransaction
import com.sendbird.android.user.Member
import com.sendbird.android.user.RestrictedUser
import com.sendbird.android.user.Sender
import com.sendbird.android.user.User
import kotlin.reflect.KClass
import logging.LogCategory
import logging.Logger2 as Logger

/**
 * Reads and writes go through the writer and reader databases handed to SqliteTableAccess.
 */
internal class UserCacheDao(
    writer: SQLiteDatabase,
    reader: SQLiteDatabase,
) : SqliteTableAccess(writer = writer, reader = reader), UserDao {
    /**
     * Every method here uses this name as its target table.
     */
    fun getTableName() = "sendbird_user_table"

    /**
     * Returns the changed row count as a Long. A row changes only if it has the same user_id, an
     * older user_updated_at and a different user_hash. For example, stored time 100 with incoming
     * 200 and a new hash gives 1, while incoming 100 or an equal hash gives 0.
     */
    fun update(userCacheParams: UserCacheParams): Long {
        Logger.dev(LogCategory.DB, ">> UserDaoImpl::update() userId:[${userCacheParams.user.userId}]")
        val cv = userCacheParams.user.toContentValues(updatedAt = userCacheParams.updatedAt)
        return updateRows(
            tableName = getTableName(),
            values = cv,
            "user_updated_at < ? AND NOT user_hash = ? AND user_id = ?",
            arrayOf(
                userCacheParams.updatedAt.toString(),
                userCacheParams.user.userHash.toString(),
                userCacheParams.user.userId
            )
        ).toLong()
    }

    override fun clear() {
        Logger.dev(LogCategory.DB, ">> UserDaoImpl::clear()")
        // Passes no selection and no arguments to deleteRows for this table.
        deleteRows(getTableName(), null, null)
    }

    override fun updateAll(userCacheParamsList: List<UserCacheParams>): List<User> {
        if (userCacheParamsList.isEmpty()) {
            return emptyList()
        }

        Logger.dev(LogCategory.DB, ">> UserDaoImpl::updateAll() count: ${userCacheParamsList.size}")
        val updatedUsers = mutableListOf<User>()
        // The loop runs inside runInTransaction on the writer, and the block's last expression,
        // the collected list, is what the method returns.
        return runInTransaction(writer) {
            userCacheParamsList.forEach { params ->
                val contentValues = params.user.toContentValues(params.updatedAt)
                val updatedCount = super.updateRows(
                    tableName = getTableName(),
                    values = contentValues,
                    selection = "user_updated_at < ? AND NOT user_hash = ? AND user_id = ?",
                    selectionArgs = arrayOf(
                        params.updatedAt.toString(),
                        params.user.userHash.toString(),
                        params.user.userId
                    )
                )
                // Users whose row is missing, stored with a newer or equal time, or unchanged in
                // hash get a count of 0 and are left out of the result.
                if (updatedCount > 0) {
                    updatedUsers.add(params.user)
                }
            }
            updatedUsers
        }
    }

    override fun upsertAll(userCacheParamsList: List<UserCacheParams>): List<User> {
        if (userCacheParamsList.isEmpty()) {
            return emptyList()
        }

        Logger.dev(LogCategory.DB, ">> UserDaoImpl::upsertAll() count: ${userCacheParamsList.size}")
        val upsertedUsers = mutableListOf<User>()
        return runInTransaction(writer) {
            userCacheParamsList.forEach { params ->
                val contentValues = params.user.toContentValues(params.updatedAt)
                // If the insert throws an SQLException, the conditional update runs instead and
                // its changed row count is compared below.
                val insertedId = try {
                    super.insertRow(getTableName(), contentValues)
                } catch (e: SQLException) {
                    update(params)
                }
                // A positive value means the row was inserted or conditionally updated. An update
                // that matched nothing returns 0, and that user is not reported.
                if (insertedId > 0) {
                    upsertedUsers.add(params.user)
                }
            }
            upsertedUsers
        }
    }

    /**
     * Builds the column values for one user, and every write path calls it once per user before
     * touching the table.
     */
    private fun User.toContentValues(updatedAt: Long): ContentValues {
        return ContentValues().apply {
            // The mapping is chosen by the declared value type, not by the runtime class.
            val valueType: KClass<*> = User::class
            when (valueType) {
                GroupChannel::class, FeedChannel::class, BaseChannel::class -> {
                    val channel = this@toContentValues as BaseChannel
                    channel.invokeOnChannel(GroupChannelValuesMapper(this))
                    put("serialized_data", channel.serialize())
                    put("channel_type", channel.channelType.value)
                }
                UserMessage::class, AbstractMessage::class, FileMessage::class, AdminMessage::class, BaseMessage::class -> {
                    val message = this@toContentValues as BaseMessage
                    put("channel_url", message.channelUrl)
                    put("channel_type", message.channelType.value)
                    put("message_id", message.messageId)
                    put("request_id", message.requestId)
                    put("created_at", message.createdAt)
                    put("updated_at", message.updatedAt)
                    put("sending_status", message.sendingStatus.value)
                    put("notification_message_status", message.notificationMessageStatus.value)
                    put("custom_type", message.customType)
                    put("sender_user_id", message.sender?.userId ?: "")
                    val messageType = when (message) {
                        is UserMessage -> MessageType.USER.value
                        is FileMessage -> MessageType.FILE.value
                        is AdminMessage -> MessageType.ADMIN.value
                        else -> ""
                    }
                    put("message_type", messageType)
                    put("parent_message_id", message.parentMessageId)
                    put("is_reply_to_channel", message.isReplyToChannel)
                    put("poll_id", message.poll?.getPollId() ?: 0L)
                    put("serialized_data", message.serialize())
                    put("auto_resend_registered", message.autoResendRegistered)
                }
                // This branch matches the declared User type. user_updated_at takes the caller's
                // updatedAt rather than a field of the user, and the selection in the update paths
                // compares against that column and against user_hash.
                User::class, Sender::class, Member::class, RestrictedUser::class -> {
                    put("user_id", userId)
                    put("user_nickname", nickname)
                    put("user_plain_profile_url", plainProfileUrl)
                    put("user_require_auth", requireAuth)
                    put("user_updated_at", updatedAt)

                    put("user_hash", userHash)
                    put("serialized_data", serializedData)
                }
                else -> Unit
            }
        }
    }
}
