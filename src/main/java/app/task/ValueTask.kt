/*
 * Runs one suspending step that produces a value. It can be launched in the task's own job with a
 * callback, or called from a coroutine through invoke. Both paths go through executeSafely, which
 * runs the step on the default dispatcher and turns the value or exception into an ApiResult.
 */
package app.task

import app.core.ApiResult
import com.renletro.core.GenericError
import com.renletro.core.error.ErrorException
import com.renletro.core.log.Log
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

abstract class ValueTask<I, O> : ScopedTask<I, O>() {

    override fun execute(params: I, context: CoroutineContext, callback: ApiResult<O>.() -> Unit) {
        launchIn(context) {
            val result = executeSafely(params)
            callback(result)
        }
    }

    /**
     * Runs the task in the caller's coroutine, like executeSafely.
     */
    suspend operator fun invoke(v: I): ApiResult<O> = executeSafely(v)

    /**
     * A returned value becomes Ready and cancellation becomes Idle. An ErrorException is logged
     * and passed on as Failure, and any other throwable is logged and wrapped as an unknown error.
     */
    suspend fun executeSafely(v: I): ApiResult<O> {
        return try {
            val value = withContext(defaultContext) {
                doExecute(v)
            }
            ApiResult.Ready(value)
        } catch (e: CancellationException) {
            ApiResult.Idle()
        } catch (e: ErrorException) {
            Log.error(e)
            ApiResult.Failure(e)
        } catch (e: Throwable) {
            Log.error(e)
            ApiResult.Failure(ErrorException(GenericError.Unknown(e)))
        }
    }

    // Subclasses implement the step under any one of these names; each default hands on to the next.
    protected open suspend fun doExecute(v: I): O = handle(v)
    protected open suspend fun handle(v: I): O = fetch(v)
    protected open suspend fun fetch(v: I): O = run(v)
    protected open suspend fun run(v: I): O = execute(v)
    protected open suspend fun execute(v: I): O = throw ErrorException(GenericError.Unsupported())
}
