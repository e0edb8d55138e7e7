/*
 * Reads the cached message helpers: the age limit for resending, and the sender profile columns of
 * a user-table join.
 */
package cache

import android.database.Cursor
import app.message.BaseMessage
import java.util.concurrent.TimeUnit

/**
 * Helpers of the cached messages: when a pending message counts as stale, and the sender's latest
 * profile read from a message row joined with the user table.
 */
internal object MessageCacheHelper {
    /** A pending message older than this is not sent again. */
    private val STALE_THRESHOLD_MILLIS = TimeUnit.DAYS.toMillis(3)

    /**
     * 3 days is 259200000 ms.
     */
    fun staleThresholdMillis(): Long = STALE_THRESHOLD_MILLIS

    /**
     * Gives the message's sender the nickname, picture and picture-auth flag of the joined user row.
     * Without a user row (the columns are null) the sender stays as the message stored it.
     */
    fun readExtras(cursor: Cursor, message: BaseMessage) {
        // A message with no sender is left unchanged.
        val sender = message.sender ?: return
        val nicknameIndex = cursor.getColumnIndex("user_nickname")
        // The nickname column shows whether a user row was joined; without it, the profile and
        // auth columns are skipped as well.
        if (nicknameIndex < 0 || cursor.isNull(nicknameIndex)) return
        sender.userInfo.nickname = cursor.getString(nicknameIndex)
        // Each optional column is checked on its own, so a null value keeps whatever the message
        // already stored.
        cursor.getColumnIndex("user_plain_profile_url").takeIf { it >= 0 && !cursor.isNull(it) }?.let {
            sender.userInfo.profileUrl = cursor.getString(it)
        }
        cursor.getColumnIndex("user_require_auth").takeIf { it >= 0 && !cursor.isNull(it) }?.let {
            // SQLite stores the flag as an integer, so only 1 counts as true.
            sender.userInfo.requireAuth = cursor.getInt(it) == 1
        }
    }
}
