/*
 * Declared as a fun interface, so callers can pass a lambda taking the nullable error.
 */
package app.chat.listeners

import com.sendbird.android.exception.SendbirdException

/**
 * Gets the outcome of an operation that returns nothing: null on success, else the error.
 */
fun interface CompletionHandler {
    fun onCompleted(e: SendbirdException?)
}
