package app.task

import app.core.ApiResult
import com.renletro.core.GenericError
import com.renletro.core.error.ErrorException
import com.renletro.core.log.Log
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

abstract class ValueTask : ScopedTask() {

    override fun execute(v: Any?, context: CoroutineContext, handler: (result: ApiResult<out Any?>) -> Unit) {
        launchIn(context) {
            val result = executeSafely(v)
            handler(result)
        }
    }

    suspend fun executeSafely(v: Any?): ApiResult<Any?> {
        return try {
            // The work always runs on the default dispatcher, whatever context execute was given.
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

    protected abstract suspend fun doExecute(v: Any?): Any?
}
