/*
 * Lets callers convert without the extension: map, toException and toError all call
 * ConfirmError.toException, so the three behave identically.
 */
package errors

import com.renletro.core.error.ErrorException

/**
 * Turns a ConfirmError into the exception that carries it, for code that throws it directly.
 */
object ErrorMapper {
    fun map(error: ConfirmError): ErrorException = error.toException()

    fun toException(error: ConfirmError): ErrorException = error.toException()

    fun toError(error: ConfirmError): ErrorException = error.toException()
}
