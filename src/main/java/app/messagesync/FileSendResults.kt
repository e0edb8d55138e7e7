package app.messagesync

import app.util.SendResult

/** The file message handler a send holds on the first side, or null when it holds the other. */
internal fun SendResult<*, *>.getFileToken(): Any? = (this as? SendResult.StringSyncToken<*>)?.value

/** The multiple-files handler a send holds on the second side, or null when it holds the other. */
internal fun SendResult<*, *>.getAdminToken(): Any? = (this as? SendResult.FailureResult<*>)?.value

/** The sent message of a successful send. */
internal fun <A> SendResult.StringSyncToken<A>.getToken(): A = value

/** The error of a failed send. */
internal fun <B> SendResult.FailureResult<B>.getError(): B = value
