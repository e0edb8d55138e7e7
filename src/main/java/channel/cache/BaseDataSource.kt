/*
 * Runs database jobs for a cache-backed data source through one guarded path. addDbJob and
 * addDbJobForced first decide whether a job may run at all. They then either run it on the calling
 * thread or hand it to a single-thread worker and block on the result, falling back to the calling
 * thread if the worker path fails. runJob runs the job against dao and returns the default when
 * the database is closed or no dao exists. A job that throws switches caching off for the session,
 * which also clears cached data unless the error was a full disk.
 */
package channel.cache

import android.database.sqlite.SQLiteFullException
import android.util.Log
import app.chat2.SendbirdChat
import logging.Logger2 as Logger
import app.session2.SessionState
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import com.sendbird.android.exception.SendbirdException
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException

internal sealed class BaseDataSource<D>(
    context: SessionState,
    db: ChannelDatabase
) {
    /**
     * Work done against the subclass's dao type; its return value becomes the result of the call
     * that ran it.
     */
    fun interface DbJob<D, T> {
        fun execute(db: D): T
    }

    abstract val context: SessionState
    abstract val db: ChannelDatabase
    /**
     * Subclasses override this to provide the dao; left at null, every job yields its default
     * value.
     */
    protected open val databaseHelper: D? get() = null
    protected open val dao: D? get() = databaseHelper

    /**
     * Single-threaded, so jobs sent to this worker run one at a time in submission order.
     */
    private val executor: ExecutorService = ExecutorFactory.createSingleThreadExecutor("bds-db")

    /**
     * Returns defaultValue without running the job when caching is off, no user is set or the
     * database is closed; useTransaction only chooses between the worker, awaited with get(), and
     * the calling thread.
     */
    protected fun <T> addDbJob(defaultValue: T, useTransaction: Boolean, job: DbJob<D, T>): T {
        Logger.debug("BaseDataSource::addDbJob(). useCaching: ${context.isUseCaching}, currentUser: ${context.currentUser}, db opened: ${db.isOpened()}")
        if (!context.isUseCaching || context.isUserMissing || !db.isOpened()) {
            return defaultValue
        }
        // When the worker can't run the job, it is run on the calling thread instead.
        val result: T = if (useTransaction) {
            // If submit returns null or get() throws, the failure is logged and the job
            // is run on the calling thread, so a result is always produced.
            runCatching {
                (ExecutorUtils.submit(executor) {
                    runJob(defaultValue, job)
                } ?: throw RejectedExecutionException("dbWorker is not enabled!")).get()
            }.onFailure {
                Logger.error(it)
            }.getOrElse { runJob(defaultValue, job) }
        } else {
            runJob(defaultValue, job)
        }
        return result
    }

    /**
     * Unlike addDbJob, this checks only that the database is open, so it still runs with caching
     * disabled or no current user; isList chooses the worker path.
     */
    protected fun <T> addDbJobForced(defaultValue: T, isList: Boolean, job: DbJob<D, T>): T {
        Logger.debug("BaseDataSource::addDbJobForced(). db opened: ${db.isOpened()}")
        if (!db.isOpened()) {
            return defaultValue
        }
        val result: T = if (isList) {
            runCatching {
                (ExecutorUtils.submit(executor) {
                    runJob(defaultValue, job)
                } ?: throw RejectedExecutionException("dbWorker is not enabled!!")).get()
            }.onFailure {
                Logger.error(it)
            }.getOrElse { runJob(defaultValue, job) }
        } else {
            runJob(defaultValue, job)
        }
        return result
    }

    fun isDbReady(): Boolean = db.isOpened()

    /**
     * Memory-only means the database is the InMemoryChannelDatabase implementation.
     */
    fun isMemoryOnly(): Boolean = db is InMemoryChannelDatabase

    fun flushAll() {
        if (db.isOpened()) db.flush()
    }

    /**
     * Passes useTransaction false, so the job runs on the calling thread.
     */
    protected fun <T> runDbJob(defaultValue: T, block: DbJob<D, T>): T {
        return addDbJob(defaultValue, false, block)
    }

    protected fun <T> dbJob(defaultValue: T, block: DbJob<D, T>): T = runDbJob(defaultValue, block)

    protected fun <T> runDbOperation(defaultValue: T, useTransaction: Boolean, block: DbJob<D, T>): T =
        addDbJob(defaultValue, useTransaction, block)

    /**
     * Synchronized on this instance, so two failing jobs can't interleave the switch and the
     * clear.
     */
    @Synchronized
    private fun disableCacheAfterError(throwable: Throwable, clearCachedData: Boolean) {
        Logger.warning(
            "++ Changing to useLocalCache=false mode from exception:\n%s",
            Log.getStackTraceString(throwable)
        )
        // Cached data is cleared only when switchCaching reports true.
        if (context.switchCaching(false)) {
            Logger.debug("clearCachedData: $clearCachedData")
            if (clearCachedData) {
                val e: SendbirdException? = SendbirdChat.clearCachedData(
                    context.context
                )
                Logger.info("++ clearing cached data finished.")
                Logger.debug("++ clearing cached data error: ${Log.getStackTraceString(e)}")
            }
        }
    }

    /**
     * Every failure yields defaultValue. SQLiteFullException turns caching off but keeps the
     * stored data, while any other exception also clears it.
     */
    private fun <T> runJob(defaultValue: T, block: DbJob<D, T>): T {
        return runCatching {
            Logger.debug("BaseDataSource::run(). db opened: ${db.isOpened()}")
            if (!db.isOpened()) {
                return@runCatching defaultValue
            }
            // A null dao produces defaultValue instead of running the job.
            return@runCatching dao?.let { dao ->
                block.execute(dao)
            } ?: defaultValue
        }.onFailure {
            if (it is SQLiteFullException) {
                disableCacheAfterError(it, clearCachedData = false)
            } else {
                disableCacheAfterError(it, clearCachedData = true)
            }
        }.getOrDefault(defaultValue)
    }
}
