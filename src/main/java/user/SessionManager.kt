/*
 * Bridges auth notifications to a stored copy of the current user. handle(AuthEvent) stores the
 * user on LoginEvent and removes it on DisconnectedEvent, and handle(UserEventCommand) swaps in
 * newer server copies. Both paths go through store or clear, which check the destroyed flag.
 * AuthContext.userInfo is updated alongside the stored entry but left as is on disconnect, and
 * unread counts live in memory only.
 */
package user

import android.content.Context
import app.auth2.AuthContext
import app.auth2.SessionUser
import app.command.Command
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import commands.ReceiveUnreadCountCommand
import commands.UserEventCommand
import events.AuthEvent
import events.DisconnectedEvent
import events.LoginEvent
import logging.Logger2

/**
 * Keeps the current user of one AuthMain. Every login stores the user the server sent in the app's
 * preferences (one entry per app id), so that the first login of a later start can resume with it
 * while the socket still connects (AuthMain.login loads it when the local cache is on). A logout
 * removes it. Once destroyed, nothing is stored or removed any more.
 *
 * AuthMain passes its onCommand; every command it hands in here it also dispatches itself, so
 * nothing is sent back through it (that would loop).
 */
class SessionManager(
    context: Context,
    private val authContext: AuthContext,
    onCommand: (Command) -> Unit,
) : UserCacheDelegate {
    /**
     * Uses the application context, so the manager does not keep an activity alive. The key is per
     * app id: app id "A1" gives "user_A1".
     */
    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val key = KEY_USER + authContext.appId

    /**
     * Volatile, so a flag set on one thread is seen by writes on another.
     */
    @Volatile
    private var destroyed = false

    /** The last unread counts the server pushed (the whole "unread_cnt" object), null before any. */
    @Volatile
    var unreadCount: JsonObject? = null
        private set

    /**
     * Setting it back to false lets store and clear write again.
     */
    fun setDestroyed(destroyed: Boolean) {
        this.destroyed = destroyed
    }

    /**
     * The user stored by an earlier login, or null when there is none or it can't be read.
     */
    fun loadUserInfo(): UserInfo? {
        val stored = preferences.getString(key, null) ?: return null
        return try {
            // Malformed JSON or a non-object entry is logged and read as null; the bad entry stays
            // in the preferences.
            UserInfo(authContext, JsonParser.parseString(stored).asJsonObject)
        } catch (e: Exception) {
            Logger2.error(e)
            null
        }
    }

    /**
     * Checks only that an entry exists, not that loadUserInfo can parse it.
     */
    override fun isCacheReady(): Boolean = authContext.isUseLocalCache && preferences.contains(key)

    /**
     * Stores the user of a new login session.
     */
    override fun updateSession(session: SessionUser) {
        // The session user is set even after destroy; only the write is skipped.
        authContext.userInfo = session.logConfig
        store(session.logConfig)
    }

    fun handle(event: AuthEvent) {
        when (event) {
            is LoginEvent -> updateSession(event.session.session)
            is DisconnectedEvent -> clear()
        }
    }

    /**
     * A user event names users (blocker, blockee, discovered friends). When one of them is the
     * current user and the server's copy is newer than the stored one, the stored user and the
     * session's user are replaced by it.
     */
    fun handle(command: UserEventCommand) {
        val current = authContext.userInfo ?: return
        val event = command.userEvent
        // The blocker is checked before the blockee, then the discoveries, and the first match
        // wins. The copy must be strictly newer: a stored updatedAt of 100 is replaced by 120 but
        // not by 100.
        val users = listOfNotNull(event.blocker, event.blockee) + event.friendDiscoveries
        val newer = users.firstOrNull { it.userId == current.userId && it.updatedAt > current.updatedAt } ?: return
        authContext.userInfo = newer
        store(newer)
    }

    fun handle(command: ReceiveUnreadCountCommand) {
        // A missing or non-object field leaves the last counts in place.
        val counts = command.json.get("unread_cnt")
        if (counts != null && counts.isJsonObject) {
            unreadCount = counts.asJsonObject
        }
    }

    private fun store(user: UserInfo) {
        if (destroyed) return
        // apply writes to disk asynchronously, so the caller is not blocked.
        preferences.edit().putString(key, user.toJson().toString()).apply()
    }

    private fun clear() {
        if (destroyed) return
        preferences.edit().remove(key).apply()
    }

    private companion object {
        const val PREFERENCES = "chat_current_user"
        const val KEY_USER = "user_"
    }
}
