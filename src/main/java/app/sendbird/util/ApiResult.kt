/*
 * Wraps the outcome of an API call as either a success holding any value, null included, or an
 * error holding a SendbirdException plus a flag saying whether the failure came from the fallback
 * API. Both cases compare and hash by content, so two results built from equal parts are == and
 * can be used as map keys or set members.
 */
package app.sendbird.util

import com.sendbird.android.exception.SendbirdException

/**
 * A sealed class representing the response from an API call.
 *
 * If the operation was successful, the class [ApiSuccess] will be returned. Otherwise, the class
 * [ApiError] will be returned.
 */
internal sealed class ApiResult {
    internal class ApiSuccess(val value: Any?) : ApiResult() {
        override fun toString() = "Response.Success(value: $value)"
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ApiSuccess) return false
            if (value != other.value) return false
            return true
        }

        override fun hashCode(): Int {
            return value?.hashCode() ?: 0
        }
    }

    internal class ApiError(
        val exception: SendbirdException,
        val fromFallbackApi: Boolean = false
    ) : ApiResult() {
        override fun toString() = "Response.Failure(e: $exception, fromFallbackApi: $fromFallbackApi)"
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ApiError) return false
            if (exception != other.exception) return false
            if (fromFallbackApi != other.fromFallbackApi) return false
            return true
        }

        override fun hashCode(): Int {
            var result = exception.hashCode()
            result = 31 * result + if (fromFallbackApi) 1 else 0
            return result
        }
    }

    /**
     * The safe cast yields null for every ApiSuccess, so callers can read a failure without
     * matching on both subclasses.
     */
    val exceptionOrNull: SendbirdException?
        get() = (this as? ApiError)?.exception
}
