// Stands in for the chat SDK's public type com.sendbird.android.exception.SendbirdException.
package com.sendbird.android.exception

/**
 * The chat client's error: a message and a numeric [code] (client codes begin with 800, server
 * codes come from the server's error payload). Wrapping another SendbirdException keeps its code.
 */
open class SendbirdException(
    message: String?,
    cause: Throwable?,
    val code: Int,
) : Exception(message, cause) {

    constructor(message: String?, code: Int = 0) : this(message, null, code)

    constructor(
        cause: Throwable?,
        code: Int = (cause as? SendbirdException)?.code ?: 0,
    ) : this(cause?.message, cause, code)

    val errorCode: Int get() = code

    override fun toString(): String = "SendbirdException{code=$code, message=$message}"
}
