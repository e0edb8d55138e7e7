package channel.cache

import com.sendbird.android.user.User

/**
 * A user to cache, with the time of the data it came with; a cached user is replaced only by one
 * with a newer time.
 */
data class UserCacheParams(
    val user: User,
    val updatedAt: Long,
) {
    /** The same time under the name the memory cache uses. */
    val updateTs: Long
        get() = updatedAt
}
