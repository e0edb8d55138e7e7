package listener

import com.sendbird.android.exception.SendbirdException

/**
 * Told what became of the session's refreshes.
 */
interface SessionListener {
    /** A refresh failed and may be tried again. */
    fun onSessionError(e: SendbirdException)

    /** The session key was renewed. */
    fun onSessionRefreshed()

    /** The session was revoked; the user has to log in again. */
    fun onSessionClosed(disconnectHandler: () -> Unit)
}
