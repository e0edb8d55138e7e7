package app.auth2

/**
 * What the connection state machine asks of the session manager.
 */
interface SessionInterface {
    /** True while a session key is held. */
    fun isLoggedIn(): Boolean

    /** Hands the error code of a failed session to the refresher. */
    fun handleError(code: Int)

    /** The current session key, or null. */
    fun getSessionKey(): String?
}
