/*
 * Signals a pong timeout with error code 800120, adding the caller's detail.
 */
package com.sendbird.android.exception

internal class SendbirdPongTimedOutException(
    additionalMessage: String,
    throwable: Throwable?
) : SendbirdException("Pong timed out. $additionalMessage", throwable, 800120)
