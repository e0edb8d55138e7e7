/*
 * Abstract access to the cache database. It tells whether the database is open and gives the three
 * DAOs.
 */
package channel.cache

import android.content.Context
import app.db.DatabaseCallback
import app.database.ChannelDao
import app.database.MessageDao
import app.database.UserDao

/**
 * The local cache database of a chat session: whether it is open, and the tables the data
 * sources read and write.
 */
abstract class ChannelDatabase {
    abstract fun isOpened(): Boolean

    /** Opens the database for the app's context and tells the callback how it goes. */
    abstract fun open(context: Context, handler: DatabaseCallback)

    /**
     * The DAOs are internal, so only this module can reach the tables directly.
     */
    internal abstract fun channelDao(): ChannelDao

    internal abstract fun messageDao(): MessageDao

    internal abstract fun getUserDao(): UserDao

    /**
     * close gives the database up; isOpened then tells callers whether they can still use it.
     */
    abstract fun close()

    /** Writes out pending changes and gives the space of deleted rows back. */
    abstract fun flush()
}
