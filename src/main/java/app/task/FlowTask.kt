package app.task

import app.core.ApiResult
import com.renletro.core.GenericError
import com.renletro.core.error.ErrorException
import com.renletro.core.log.Log
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow

abstract class FlowTask : ScopedTask() {

    override fun execute(v: Any?, context: CoroutineContext, handler: (result: ApiResult<out Any?>) -> Unit) {
        launchIn(context) {
            val result = try {
                // Each emitted item reaches the handler as Success before the final result.
                executeFlow(v).collect { result ->
                    handler(ApiResult.Success(result))
                }
                // Normal completion of the flow reports ErrorResult, and this still goes to the
                // handler.
                ApiResult.ErrorResult()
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
            handler(result)
        }
    }

    protected abstract suspend fun executeFlow(v: Any?): Flow<Any?>
}
