/*
 * A ChannelDatabase backed by an SQLite database that lives only in memory. The tables are created
 * when the object is built, so the DAOs can be used before open is called. Each DAO is built on
 * first use and gets the same connection twice. open never touches storage: it only runs the
 * callback sequence a new database would trigger. close drops every row, and because the database
 * is a val, this instance cannot be opened again.
 */
package channel.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.db.DatabaseCallback
import app.channel.sync.ChannelDaoImpl
import app.database.ChannelDao
import app.database.MessageDao
import app.database.UserDao
import app.db.usercache.UserCacheDao
import app.messagesync.MessageDaoImpl

/**
 * The local cache kept in an SQLite database in memory: it lives as long as the session and
 * leaves no file behind. One connection serves as both writer and reader.
 */
class InMemoryChannelDatabase : ChannelDatabase() {
    /**
     * A null path asks SQLite for an in-memory database, which vanishes when it is closed.
     */
    private val database: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        // The schema is run once, before any DAO exists.
        CREATE_TABLES.forEach { execSQL(it) }
    }

    /**
     * One connection is passed as both writer and reader, so there is no separate read connection
     * that could see stale data.
     */
    private val channelDao by lazy { ChannelDaoImpl(database, database) }
    private val messageDao by lazy { MessageDaoImpl(database, database) }
    private val userDao by lazy { UserCacheDao(database, database) }

    /**
     * This turns false after close, and the instance has no way to open it again.
     */
    override fun isOpened(): Boolean = database.isOpen

    /**
     * The tables are made with the database, so every open is a first creation; no file is
     * involved, so the context is not needed.
     */
    override fun open(context: Context, handler: DatabaseCallback) {
        // The callbacks run synchronously and in this order, and onCreate fires every time because
        // the tables are always new.
        handler.onStarted()
        handler.onCreate()
        handler.onOpened()
        handler.onCompleted()
    }

    override fun channelDao(): ChannelDao = channelDao

    override fun messageDao(): MessageDao = messageDao

    override fun getUserDao(): UserDao = userDao

    override fun close() {
        // Closing an in-memory database throws away every cached row.
        database.close()
    }

    /** VACUUM rebuilds the database without the pages that deleted rows left free. */
    override fun flush() {
        database.execSQL("VACUUM")
    }

    /**
     * channel_url is the channel key and user_id is the user key, so writes that replace rows
     * clash on them. A message row clashes only when all three of channel_url, message_id and
     * request_id match.
     */
    private companion object {
        /** The columns the DAOs write; a row is unique by what their inserts treat as a clash. */
        val CREATE_TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS sendbird_channel_table (" +
                "channel_url TEXT PRIMARY KEY, channel_type TEXT, serialized_data BLOB, created_at INTEGER, " +
                "has_last_message INTEGER, is_frozen INTEGER, is_super INTEGER, is_broadcast INTEGER, " +
                "is_exclusive INTEGER, is_public INTEGER, custom_type TEXT, member_count INTEGER, " +
                "member_state TEXT, channel_name TEXT, last_message_ts INTEGER, synced_range_oldest INTEGER, " +
                "synced_range_latest INTEGER, synced_range_prev_done INTEGER)",
            "CREATE TABLE IF NOT EXISTS sendbird_message_table (" +
                "channel_url TEXT NOT NULL, channel_type TEXT, message_id INTEGER, request_id TEXT, " +
                "created_at INTEGER, updated_at INTEGER, sending_status TEXT, notification_message_status TEXT, " +
                "custom_type TEXT, sender_user_id TEXT, message_type TEXT, parent_message_id INTEGER, " +
                "is_reply_to_channel INTEGER, poll_id INTEGER, serialized_data BLOB, auto_resend_registered INTEGER, " +
                "UNIQUE (channel_url, message_id, request_id))",
            "CREATE TABLE IF NOT EXISTS sendbird_user_table (" +
                "user_id TEXT PRIMARY KEY, user_nickname TEXT, user_plain_profile_url TEXT, user_require_auth INTEGER, " +
                "user_updated_at INTEGER, user_hash TEXT, serialized_data BLOB)",
        )
    }
}
