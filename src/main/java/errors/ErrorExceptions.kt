/*
 * Compiled for Java as the class ErrorExceptions; toThrowable and asThrowable just call
 * toException, so all three wrap the error identically.
 */
@file:JvmName("ErrorExceptions")

package errors

import com.renletro.core.error.ErrorException

/**
 * Wraps the error in an ErrorException, so it can be thrown and later reported by its code.
 */
fun ConfirmError.toException(): ErrorException = ErrorException(this)

fun ConfirmError.toThrowable(): ErrorException = toException()

fun ConfirmError.asThrowable(): ErrorException = toException()
