/*
 * Keeps users both in a lock-guarded in-memory map keyed by user id and in the database through
 * UserDao; ChannelUpsertType chooses memory, database or both. Memory writes store a copy made
 * with copy() and return only the users that actually changed. Database writes go through runDbJob
 * on the calling thread and return the dao's list, or an empty list when caching is unavailable or
 * the job fails. clearDb uses addDbJobForced, so it runs whenever the database is open, even with
 * caching off.
 */
package channel.cache

import app.database.UserDao
import logging.Logger2 as Logger
import app.session2.SessionState
import com.sendbird.android.user.User
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class UserDataSource(
    override val context: SessionState,
    override val db: ChannelDatabase,
) : BaseDataSource<UserDao>(context, db),
    UserDataSourceApi {

    /**
     * The map is concurrent, but the lock makes each read, compare and write pass atomic against
     * the other passes.
     */
    private val lock = ReentrantLock()
    private val memCache = ConcurrentHashMap<String, UserCacheParams>()

    /**
     * Only replaces ids already in the map, and only when the incoming updateTs is newer and
     * updatedAt differs. For example, with cached updateTs 5, incoming 7 and a different
     * updatedAt, the entry is replaced and returned; incoming 5 is skipped, and unknown ids are
     * never added.
     */
    private fun updateUsersToMemCache(userCacheParamsList: List<UserCacheParams>): List<User> {
        Logger.debug(">> UserDataSource::updateUsersToMemCache()")
        lock.withLock {
            return userCacheParamsList.mapNotNull {
                val cached = memCache[it.user.userId]
                if (cached == null || (cached.updateTs >= it.updateTs) || (cached.user.updatedAt == it.user.updatedAt)) {
                    return@mapNotNull null
                }
                memCache[it.user.userId] = it.copy(user = it.user.copy())
                it.user
            }
        }
    }

    private fun updateUsersToDb(userCacheParamsList: List<UserCacheParams>): List<User> {
        Logger.debug(">> UserDataSource::updateUsersToDb()")
        // Yields an empty list when the database job doesn't run or fails.
        return runDbJob(emptyList<User>()) { userDao ->
            updateUsersDao(
                userCacheParamsList,
                userDao as UserDao
            )
        } as List<User>
    }

    /**
     * Same freshness rule as the update path, except that ids not yet in the map are always
     * inserted and returned.
     */
    private fun upsertUsersToMemCache(userCacheParamsList: List<UserCacheParams>): List<User> {
        Logger.debug(">> UserDataSource::upsertUserToMemCache()")
        lock.withLock {
            return userCacheParamsList.mapNotNull {
                val cached = memCache[it.user.userId]
                if (cached == null) {
                    memCache[it.user.userId] = it.copy(user = it.user.copy())
                    it.user
                } else if ((cached.updateTs < it.updateTs) && (cached.user.updatedAt != it.user.updatedAt)) {
                    memCache[it.user.userId] = it.copy(user = it.user.copy())
                    it.user
                } else {
                    null
                }
            }
        }
    }

    private fun upsertUsersToDb(userCacheParamsList: List<UserCacheParams>): List<User> {
        Logger.debug(">> UserDataSource::upsertUsersToDb()")
        return runDbJob(emptyList<User>()) { userDao ->
            upsertUsersDao(
                userCacheParamsList,
                userDao as UserDao
            )
        } as List<User>
    }

    private fun updateUsersDao(userCacheParamsList: List<UserCacheParams>, userDao: UserDao): List<User> {
        val list = userDao.updateAll(userCacheParamsList)
        return list
    }

    private fun upsertUsersDao(userCacheParamsList: List<UserCacheParams>, userDao: UserDao): List<User> {
        val list = userDao.upsertAll(userCacheParamsList)
        return list
    }

    private fun clearDao(userDao: UserDao): Boolean {
        userDao.clear()
        return true
    }

    /**
     * Asks the database for the dao on every access; a null result makes every job return its
     * default.
     */
    override val databaseHelper: UserDao?
        get() = db.getUserDao()

    override fun updateUsers(
        userCacheParamsList: List<UserCacheParams>,
        userUpsertType: ChannelUpsertType
    ): List<User> {
        Logger.info(">> UserDataSource::updateUsers(), userUpsertType: $userUpsertType")
        return when (userUpsertType) {
            // The memory result is discarded; the caller receives the database list.
            ChannelUpsertType.MEMORY_AND_DB -> {
                updateUsersToMemCache(userCacheParamsList)
                updateUsersToDb(userCacheParamsList)
            }
            ChannelUpsertType.MEMORY -> updateUsersToMemCache(userCacheParamsList)
            ChannelUpsertType.DB -> updateUsersToDb(userCacheParamsList)
        }
    }

    override fun upsertUsers(
        userCacheParamsList: List<UserCacheParams>,
        userUpsertType: ChannelUpsertType
    ): List<User> {
        Logger.debug(">> UserDataSource::upsertUsers(), userUpsertType: $userUpsertType")
        return when (userUpsertType) {
            ChannelUpsertType.MEMORY_AND_DB -> {
                upsertUsersToMemCache(userCacheParamsList)
                upsertUsersToDb(userCacheParamsList)
            }
            ChannelUpsertType.MEMORY -> upsertUsersToMemCache(userCacheParamsList)
            ChannelUpsertType.DB -> upsertUsersToDb(userCacheParamsList)
        }
    }

    /**
     * Returns the users actually removed, skipping ids that were not cached.
     */
    override fun deleteUsersFromMemCache(userIds: List<String>): List<User> {
        Logger.debug(">> UserDataSource::deleteUsersFromMemCache()")
        lock.withLock {
            return userIds.mapNotNull { userId ->
                memCache.remove(userId)?.user
            }
        }
    }

    override fun clearMemoryCache() {
        Logger.debug(">> UserDataSource::clearMemoryCache()")
        lock.withLock {
            memCache.clear()
        }
    }

    override fun clearDb(): Boolean {
        Logger.debug(">> UserDataSource::clearDb()")
        // isList true sends the clear to the worker and blocks on it; a closed database or a
        // failed job still returns the default true.
        return addDbJobForced(true, isList = true) { userDao ->
            clearDao(
                userDao as UserDao
            )
        } as Boolean
    }

    override fun getUserFromMemCache(userId: String): User? {
        Logger.debug(">> UserDataSource::getUserFromMemCache()")
        lock.withLock {
            return memCache[userId]?.user
        }
    }
}
