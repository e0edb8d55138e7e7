/*
 * Wraps an operation's outcome in five states. Only Ready and Success carry data, and only Failure
 * and ErrorResult carry an error; the base getters return null otherwise. isReady and isFailure
 * test the exact subclass, so a Success is not ready and an ErrorResult is not a failure.
 */
package app.core

import com.renletro.core.error.ErrorException

sealed class ApiResult<out T> {
    open val data: T?
        get() = null
    open val error: ErrorException?
        get() = null

    val isReady: Boolean
        get() = this is Ready
    val isFailure: Boolean
        get() = this is Failure

    @JvmName("failed")
    fun isFailure(): Boolean = isFailure
    @JvmName("dataOrNull")
    fun getData(): T? = data
    /** The data, or null when there is none (e.g. a Failure). */
    fun get(): T? = data
    @JvmName("errorOrNull")
    fun getError(): ErrorException? = error

    class Idle : ApiResult<Nothing>()
    class Ready<out T>(override val data: T) : ApiResult<T>() {
        val value: T get() = data
    }
    class Success<out T>(result: T) : ApiResult<T>() {
        override val data: T = result
    }
    class Failure(override val error: ErrorException) : ApiResult<Nothing>() {
        val errorInfo: ErrorException get() = error
    }
    class ErrorResult(override val error: ErrorException? = null) : ApiResult<Nothing>()
}
