// Stands in for the chat SDK's public type com.sendbird.android.exception.SendbirdSessionRevokedException.
package com.sendbird.android.exception

/**
 * Fixed error code 400310; the message is additionalMessage as given.
 */
class SendbirdSessionRevokedException(
    additionalMessage: String,
    throwable: Throwable? = null
) : SendbirdException(additionalMessage, throwable, 400310)
