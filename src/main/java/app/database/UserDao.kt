package app.database

import channel.cache.UserCacheParams
import com.sendbird.android.user.User

/**
 * The cached users table.
 */
internal interface UserDao {
    /** Deletes every cached user. */
    fun clear()

    /** Rewrites the stored users that are older and differ; returns the users whose row changed. */
    fun updateAll(userCacheParamsList: List<UserCacheParams>): List<User>

    /** Inserts the users, or updates them as [updateAll] does; returns the users written. */
    fun upsertAll(userCacheParamsList: List<UserCacheParams>): List<User>
}
