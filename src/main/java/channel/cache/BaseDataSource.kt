package channel.cache

import android.database.sqlite.SQLiteFullException
import android.util.Log
import app.chat2.ChatClient
import app.database.DatabaseHelper
import app.logging.Logger
import app.session2.SessionState
import app.util.ExecutorFactory
import app.util.ExecutorUtils
import com.sendbird.android.exception.SendbirdException
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException

/**
 * Every database job funnels through one single-thread-named executor; subclasses supply the
 * session, database and helper the jobs run against.
 */
internal sealed class BaseDataSource(
    private val context: SessionState,
    private val db: ChannelDatabase
) {
    protected fun interface DbJob {
        fun execute(args: Any?): Any?
    }

    abstract fun getContext(): SessionState
    abstract fun getDb(): ChannelDatabase
    abstract fun getDatabaseHelper(): DatabaseHelper?

    private val executor: ExecutorService = ExecutorFactory.newExecutor("bds-db")

    /**
     * Returns defaultValue without touching the database when caching is off, no user is set, or
     * the database is closed. List jobs go through the worker and block on its result; single jobs
     * run inline.
     */
    private fun addDbJob(defaultValue: Any?, isList: Boolean, job: DbJob): Any? {
        Logger.debug("BaseDataSource::addDbJob(). useCaching: ${getContext().isUseCaching}, currentUser: ${getContext().currentUser}, db opened: ${getDb().isOpened()}")
        if (!getContext().isUseCaching || getContext().isUserMissing || !getDb().isOpened()) {
            return defaultValue
        }
        // When the worker can't run the job, it is run on the calling thread instead.
        val result: Any? = if (isList) {
            // If submitIfEnabled returns null or get() throws, the failure is logged and the job
            // is run on the calling thread, so a result is always produced.
            runCatching {
                ExecutorUtils.submitIfEnabled(executor) {
                    runJob(defaultValue, job)
                }?.get() ?: throw RejectedExecutionException("dbWorker is not enabled!")
            }.onFailure {
                Logger.error(it)
            }.getOrElse { runJob(defaultValue, job) }
        } else {
            runJob(defaultValue, job)
        }
        return result
    }

    /**
     * Unlike addDbJob, this skips the caching and current-user checks, so clearing still works
     * after caching was switched off by an error.
     */
    protected fun addDbJobForced(defaultValue: Any?, isList: Boolean, job: DbJob): Any? {
        Logger.debug("BaseDataSource::addDbJobForced(). db opened: ${getDb().isOpened()}")
        if (!getDb().isOpened()) {
            return defaultValue
        }
        val result: Any? = if (isList) {
            runCatching {
                ExecutorUtils.submitIfEnabled(executor) {
                    runJob(defaultValue, job)
                }?.get() ?: throw RejectedExecutionException("dbWorker is not enabled!!")
            }.onFailure {
                Logger.error(it)
            }.getOrElse { runJob(defaultValue, job) }
        } else {
            runJob(defaultValue, job)
        }
        return result
    }

    protected fun runDbJob(defaultValue: Any?, block: DbJob): Any? {
        return addDbJob(defaultValue, false, block)
    }

    /**
     * Synchronized so concurrent failing jobs don't race while switching caching off; data is
     * cleared only by the call whose switchCaching reports a change.
     */
    @Synchronized
    private fun disableCacheAfterError(throwable: Throwable, clearCachedData: Boolean) {
        Logger.warning(
            "++ Changing to useLocalCache=false mode from exception:\n%s",
            Log.getStackTraceString(throwable)
        )
        if (getContext().switchCaching(false)) {
            Logger.debug("clearCachedData: $clearCachedData")
            if (clearCachedData) {
                val e: SendbirdException? = ChatClient.clearCachedData(
                    getContext().applicationContext
                )
                Logger.info("++ clearing cached data finished.")
                Logger.debug("++ clearing cached data error: ${Log.getStackTraceString(e)}")
            }
        }
    }

    /**
     * Any exception from the job switches caching off and yields defaultValue instead of
     * propagating; a null helper also yields defaultValue.
     */
    private fun runJob(defaultValue: Any?, block: DbJob): Any? {
        return runCatching {
            Logger.debug("BaseDataSource::run(). db opened: ${getDb().isOpened()}")
            if (!getDb().isOpened()) {
                return@runCatching defaultValue
            }
            return@runCatching getDatabaseHelper()?.let { dao ->
                block.execute(dao)
            } ?: defaultValue
        }.onFailure {
            // A full disk keeps the cached data, since deleting it is not needed to recover; any
            // other failure also clears it.
            if (it is SQLiteFullException) {
                disableCacheAfterError(it, clearCachedData = false)
            } else {
                disableCacheAfterError(it, clearCachedData = true)
            }
        }.getOrDefault(defaultValue)
    }
}
