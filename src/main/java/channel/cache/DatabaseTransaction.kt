package channel.cache

import android.database.sqlite.SQLiteDatabase

/**
 * Success is marked only after runnable returns; an exception skips it, so endTransaction rolls
 * back.
 */
internal fun SQLiteDatabase.runInTransaction(runnable: () -> Any?): Any? = try {
    beginTransaction()
    runnable().apply {
        setTransactionSuccessful()
    }
} finally {
    endTransaction()
}
