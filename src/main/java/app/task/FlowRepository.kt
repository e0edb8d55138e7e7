/*
 * Both calls run the given task with Unit through executeSafely. Only execute hands the ApiResult
 * back to the caller.
 */
package app.task

import app.core.ApiResult

/**
 * Runs tasks that take no input and waits for their result.
 */
object FlowRepository {

    suspend fun <O> execute(task: ValueTask<Unit, O>): ApiResult<O> = task.executeSafely(Unit)

    // The sign-out task's outcome is not passed on; a failure is already logged by the task.
    suspend fun signOut(dataSource: ValueTask<Unit, *>) {
        dataSource.executeSafely(Unit)
    }
}
