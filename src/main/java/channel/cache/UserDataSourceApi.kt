/*
 * Declares the user cache's operations over memory and database. getUsersInChannel is the only
 * default, and it is built from getUserFromMemCache alone, so it never reads the database.
 */
package channel.cache

import com.sendbird.android.user.User

/**
 * The cached users, in memory and in the local database.
 */
interface UserDataSourceApi {
    fun updateUsers(userCacheParamsList: List<UserCacheParams>, userUpsertType: ChannelUpsertType): List<User>

    /**
     * Writes to both memory and database unless a narrower ChannelUpsertType is passed.
     */
    fun upsertUsers(userCacheParamsList: List<UserCacheParams>, userUpsertType: ChannelUpsertType = ChannelUpsertType.MEMORY_AND_DB): List<User>

    fun deleteUsersFromMemCache(userIds: List<String>): List<User>

    fun clearMemoryCache()

    fun clearDb(): Boolean

    fun getUserFromMemCache(userId: String): User?

    fun isDbReady(): Boolean

    /** The users of the given ids that the memory cache holds. */
    fun getUsersInChannel(userIds: List<String>): List<User> = userIds.mapNotNull { getUserFromMemCache(it) }
}
