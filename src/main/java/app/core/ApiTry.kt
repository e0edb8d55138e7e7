/*
 * Only Exception subclasses become a Failure; an Error thrown by block still propagates.
 */
package app.core

import com.renletro.core.GenericError
import errors.toException

/**
 * Runs block and keeps its value as Success; an exception it throws becomes a Failure with
 * GenericError.Unknown, so get() gives null.
 */
inline fun <T> apiTry(block: () -> T): ApiResult<T> =
    try {
        ApiResult.Success(block())
    } catch (e: Exception) {
        ApiResult.Failure(GenericError.Unknown(e).toException())
    }
