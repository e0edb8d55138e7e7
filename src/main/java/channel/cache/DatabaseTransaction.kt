/*
 * Runs a block inside an SQLite transaction, marked successful only once the block returns, so a
 * thrown exception rolls back when finally ends it.
 */
package channel.cache

import android.database.sqlite.SQLiteDatabase

internal fun <T> SQLiteDatabase.runInTransaction(runnable: () -> T): T = try {
    beginTransaction()
    runnable().apply {
        setTransactionSuccessful()
    }
} finally {
    endTransaction()
}

@JvmName("runInTransactionOf")
internal fun <T> runInTransaction(db: SQLiteDatabase, runnable: () -> T): T = db.runInTransaction(runnable)
