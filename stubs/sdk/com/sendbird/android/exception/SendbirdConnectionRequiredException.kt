// Stands in for the chat SDK's public type com.sendbird.android.exception.SendbirdConnectionRequiredException.
package com.sendbird.android.exception

/**
 * Fixed error code 800101; the message is additionalMessage as given.
 */
class SendbirdConnectionRequiredException(
    additionalMessage: String,
    throwable: Throwable? = null
) : SendbirdException(additionalMessage, throwable, 800101)
