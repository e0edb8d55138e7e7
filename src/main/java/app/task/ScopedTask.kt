/*
 * Base for tasks that hold at most one coroutine job: launchIn cancels any job it already holds
 * before launching a new one, and cancel clears it. Subclasses implement execute and start their
 * work through launchIn, which runs it on the main dispatcher when the context is empty.
 */
package app.task

import app.core.ApiResult
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

abstract class ScopedTask<I, O> : KoinComponent {
    protected val defaultContext: CoroutineContext = Dispatchers.Default
    private val backgroundContext: CoroutineContext = Dispatchers.IO

    protected fun launchIn(context: CoroutineContext, action: suspend CoroutineScope.() -> Unit) {
        // Starting again stops the previous run's job before the new one is launched.
        cancel()

        // an empty context falls back to the main dispatcher
        job = CoroutineScope(if (context == EmptyCoroutineContext) context + Dispatchers.Main else context)
            .launch(block = action)
    }

    abstract fun execute(
        params: I,
        context: CoroutineContext = EmptyCoroutineContext,
        callback: ApiResult<O>.() -> Unit
    )

    fun cancel() {
        job?.cancelChildren()
        job?.cancel()
        job = null
    }

    private var job: Job? = null
}
