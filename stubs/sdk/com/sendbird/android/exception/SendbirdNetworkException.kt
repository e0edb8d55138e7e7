// Stands in for the chat SDK's public type com.sendbird.android.exception.SendbirdNetworkException.
package com.sendbird.android.exception

/**
 * Fixed error code 800120; the message is additionalMessage as given.
 */
class SendbirdNetworkException(
    additionalMessage: String,
    throwable: Throwable? = null
) : SendbirdException(additionalMessage, throwable, 800120)
