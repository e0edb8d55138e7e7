/*
 * Turns a suspending call's outcome into an ApiResult, so callers branch on a value instead of
 * catching.
 */
package app.fullscreen

import app.core.ApiResult
import com.renletro.core.GenericError
import com.renletro.core.error.ErrorException
import errors.toException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs [block] and wraps its outcome: the value as Ready, an ErrorException as it is, any other
 * failure as GenericError.Unknown. Cancellation is passed on.
 */
internal suspend fun <T> execute(block: suspend () -> T): ApiResult<T> =
    try {
        ApiResult.Ready(block())
    } catch (e: CancellationException) {
        // Must come before the Exception catch, because CancellationException is an Exception and
        // wrapping it would stop cancellation from propagating.
        throw e
    } catch (e: ErrorException) {
        ApiResult.Failure(e)
    } catch (e: Exception) {
        ApiResult.Failure(GenericError.Unknown(e).toException())
    }
