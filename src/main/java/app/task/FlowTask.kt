package app.task

import app.core.ApiResult
import com.renletro.core.GenericError
import com.renletro.core.error.ErrorException
import com.renletro.core.log.Log
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow

abstract class FlowTask<I, O> : ScopedTask<I, O>() {

    override fun execute(params: I, context: CoroutineContext, callback: ApiResult<O>.() -> Unit) {
        launchIn(context) {
            val result = try {
                // Each emitted item reaches the handler as Success before the final result.
                executeFlow(params).collect { result ->
                    callback(ApiResult.Success(result))
                }
                // Normal completion of the flow reports Idle, and this still goes to the
                // handler.
                ApiResult.Idle()
            } catch (e: CancellationException) {
                ApiResult.Idle()
            } catch (e: ErrorException) {
                Log.error(e)
                ApiResult.Failure(e)
            } catch (e: Throwable) {
                Log.error(e)
                ApiResult.Failure(ErrorException(GenericError.Unknown(e)))
            }

            // Exactly one final result follows the emitted items, whether the flow completed, was
            // cancelled or failed.
            callback(result)
        }
    }

    // Subclasses implement the flow under either name; the default of one hands on to the other.
    protected open suspend fun executeFlow(v: I): Flow<O> = fetch(v)
    protected open suspend fun fetch(v: I): Flow<O> = throw ErrorException(GenericError.Unsupported())
}
