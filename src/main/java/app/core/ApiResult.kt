package app.core

import com.renletro.core.error.ErrorException

sealed class ApiResult {
    /**
     * Base getters return null, so callers can read data and error on any variant without a type
     * check.
     */
    open val data: Any?
        get() = null
    open val error: ErrorException?
        get() = null

    /**
     * Only Ready counts as ready; Success also carries data but reports false here.
     */
    val isReady: Boolean
        get() = this is Ready
    val isFailure: Boolean
        get() = this is Failure

    class Idle : ApiResult()
    class Ready(override val data: Any?) : ApiResult()
    class Success(result: Any?) : ApiResult() {
        override val data: Any? = result
    }
    class Failure(override val error: ErrorException) : ApiResult()
    class ErrorResult(override val error: ErrorException? = null) : ApiResult()
}
