// Stands in for the chat SDK's public type com.sendbird.android.exception.SendbirdConnectionCanceledException.
package com.sendbird.android.exception

/**
 * Fixed error code 800102; the message is additionalMessage as given.
 */
class SendbirdConnectionCanceledException(
    additionalMessage: String,
    throwable: Throwable? = null
) : SendbirdException(additionalMessage, throwable, 800102)
