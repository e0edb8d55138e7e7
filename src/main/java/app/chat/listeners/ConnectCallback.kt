/*
 * A fun interface, so a lambda works for it; test e for null before relying on user.
 */
package app.chat.listeners

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.user.User

/**
 * Gets the outcome of a connect on the main thread: the connected user and no error, or the error.
 */
fun interface ConnectCallback {
    fun onResult(user: User?, e: SendbirdException?)
}
