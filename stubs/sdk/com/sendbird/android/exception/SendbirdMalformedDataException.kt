// Stands in for the chat SDK's public type com.sendbird.android.exception.SendbirdMalformedDataException.
package com.sendbird.android.exception

/**
 * Fixed error code 800130; the message is additionalMessage as given.
 */
class SendbirdMalformedDataException(
    additionalMessage: String,
    throwable: Throwable? = null
) : SendbirdException(additionalMessage, throwable, 800130)
