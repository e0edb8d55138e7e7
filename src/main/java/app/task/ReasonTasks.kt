package app.task

import app.core.ApiResult

/**
 * Loads a list (such as the cancellation reasons) with a task that takes no input, in the caller's
 * coroutine; failures come back as ApiResult.Failure.
 */
suspend fun <O> getReasons(repository: ValueTask<Unit, O>): ApiResult<O> = repository.executeSafely(Unit)
