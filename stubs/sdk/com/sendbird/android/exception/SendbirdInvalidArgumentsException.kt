// Stands in for the chat SDK's public type com.sendbird.android.exception.SendbirdInvalidArgumentsException.
package com.sendbird.android.exception

/**
 * Fixed error code 800110; the message is additionalMessage as given.
 */
class SendbirdInvalidArgumentsException(
    additionalMessage: String,
    throwable: Throwable? = null
) : SendbirdException(additionalMessage, throwable, 800110)
