/*
 * Signals a connection that closed after a DNS fallback, using error code 800201 and adding the
 * caller's detail to the message.
 */
package com.sendbird.android.exception

internal class SendbirdConnectionClosedAfterDnsException(
    additionalMessage: String,
    throwable: Throwable? = null
) : SendbirdException(
    "Connection closed after dns fallback. $additionalMessage",
    throwable,
    800201
)
