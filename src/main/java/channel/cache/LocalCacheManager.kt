/*
 * Manages the on-disk database file of the chat cache, measuring it and deleting it.
 */
package channel.cache

import android.content.Context
import java.io.File

/**
 * The local cache database file of the chat: its size on disk and its removal.
 */
object LocalCacheManager {
    /**
     * Both the database path and the deletion use this name.
     */
    const val DATABASE_NAME = "chat_local_cache.db"

    /** The database file and its journal files, as SQLite keeps them beside each other. */
    private fun databaseFiles(context: Context): List<File> {
        val db = context.getDatabasePath(DATABASE_NAME)
        // For a database named x, this lists x together with its -journal, -wal and -shm companion
        // files.
        return listOf(db, File(db.path + "-journal"), File(db.path + "-wal"), File(db.path + "-shm"))
    }

    /** Bytes the database takes on disk; 0 when it was never created. */
    fun getDbSize(context: Context): Long = databaseFiles(context).filter { it.exists() }.sumOf { it.length() }

    /** The size of the local cache in bytes. */
    fun getCacheSize(context: Context): Long = getDbSize(context)

    /** True when no database file is left afterwards. */
    fun deleteDatabase(context: Context): Boolean {
        // The Boolean this returns is ignored; success is judged by the check of the files below.
        context.deleteDatabase(DATABASE_NAME)
        // If any of the four files is still there, for example a leftover -wal file, the result is
        // false.
        return databaseFiles(context).none { it.exists() }
    }
}
