/*
 * A fun interface; both arguments are nullable, so a lambda must handle a missing status as well
 * as an error.
 */
package app.chat.listeners

import app.result.LoadStatus
import com.sendbird.android.exception.SendbirdException

/**
 * Gets the outcome of a push token registration on the main thread: the registration status, and
 * the error when it failed.
 */
fun interface PushTokenCallback {
    fun onResult(status: LoadStatus?, e: SendbirdException?)
}
