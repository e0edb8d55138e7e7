/*
 * Lets a Unit-input task start with only an optional context and a callback.
 */
package app.task

import app.core.ApiResult
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun <O> ScopedTask<Unit, O>.start(
    scope: CoroutineContext = EmptyCoroutineContext,
    action: ApiResult<O>.() -> Unit
) {
    execute(Unit, scope, action)
}
