/*
 * Shortcuts for tasks that take Unit as input. The ScopedTask variants forward to that task's
 * execute along with a callback, while the ValueTask variants suspend and return executeSafely's
 * result. fetch, collect and resetAsResult share one body and differ only in name.
 */
package app.task

import app.core.ApiResult
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Runs a task that takes no input; the callback gets each result as its receiver.
 */
fun <O> ScopedTask<Unit, O>.execute(
    context: CoroutineContext = EmptyCoroutineContext,
    callback: ApiResult<O>.() -> Unit
) = execute(Unit, context, callback)

/**
 * JvmName gives this overload its own JVM name. Without it, the overload would clash with the
 * extension above, which compiles to a static method with the same parameter types.
 */
@JvmName("executeTask")
fun <O> execute(
    task: ScopedTask<Unit, O>,
    context: CoroutineContext = EmptyCoroutineContext,
    callback: ApiResult<O>.() -> Unit
) = task.execute(Unit, context, callback)

/**
 * Runs a task that takes no input in the caller's coroutine and returns its result; failures come
 * back as ApiResult.Failure, never as exceptions.
 */
suspend fun <O> ValueTask<Unit, O>.fetch(): ApiResult<O> = executeSafely(Unit)

suspend fun <O> ValueTask<Unit, O>.collect(): ApiResult<O> = executeSafely(Unit)

suspend fun <O> ValueTask<Unit, O>.resetAsResult(): ApiResult<O> = executeSafely(Unit)
