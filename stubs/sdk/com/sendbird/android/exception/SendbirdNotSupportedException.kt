// Stands in for the chat SDK's public type com.sendbird.android.exception.SendbirdNotSupportedException.
package com.sendbird.android.exception

/**
 * Fixed error code 800111; the message is additionalMessage as given.
 */
class SendbirdNotSupportedException(
    additionalMessage: String,
    throwable: Throwable? = null
) : SendbirdException(additionalMessage, throwable, 800111)
