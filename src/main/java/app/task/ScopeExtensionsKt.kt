package app.task

import app.core.ApiResult
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun ScopedTask.start(
    context: CoroutineContext = EmptyCoroutineContext,
    handler: (ApiResult<out Any?>) -> Unit
) {
    // Unit is passed as the task input, and the context defaults to the main dispatcher.
    execute(Unit, context, handler)
}
