/*
 * Wraps a ConfirmError so it can be thrown, forwarding its cause and building the message from the
 * error's name, group and code.
 */
package com.renletro.core.error

import errors.ConfirmError

class ErrorException(val error: ConfirmError) : Exception() {

    override val cause: Throwable?
        get() = error.cause

    override val message: String?
        get() = "${error.name} (code: ${error.groupId}-${error.code})"

    // The error the user is shown for this exception.
    fun toUserMessage(): ConfirmError = error
    fun toConfirmError(): ConfirmError = error
    fun confirmError(): ConfirmError = error
    val confirmError: ConfirmError get() = error
}
