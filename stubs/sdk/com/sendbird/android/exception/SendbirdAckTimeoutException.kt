// Stands in for the chat SDK's public type com.sendbird.android.exception.SendbirdAckTimeoutException.
package com.sendbird.android.exception

/**
 * Fixed error code 800180; the message is additionalMessage as given.
 */
class SendbirdAckTimeoutException(
    additionalMessage: String,
    throwable: Throwable? = null
) : SendbirdException(additionalMessage, throwable, 800180)
