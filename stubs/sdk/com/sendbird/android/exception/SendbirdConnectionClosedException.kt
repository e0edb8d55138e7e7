// Stands in for the chat SDK's public type com.sendbird.android.exception.SendbirdConnectionClosedException.
package com.sendbird.android.exception

/**
 * Fixed error code 800200; the message is additionalMessage as given.
 */
class SendbirdConnectionClosedException(
    additionalMessage: String,
    throwable: Throwable? = null
) : SendbirdException(additionalMessage, throwable, 800200)
