/*
 * Checks how ValueTask and FlowTask turn a step's outcome into ApiResult values. executeSafely
 * maps a returned value to Ready and a CancellationException to Idle. An ErrorException becomes a
 * failure carrying that same exception, and any other throwable becomes GenericError.Unknown with
 * it as cause. A FlowTask reports each item as Success, then Idle on completion, or one failure if
 * the flow throws.
 */
package app.task

import app.core.ApiResult
import com.renletro.core.GenericError
import com.renletro.core.error.ErrorException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CancellationException

class TaskResultTest {

    /**
     * Wraps a lambda as the handle step, so each test chooses what the task returns or throws.
     */
    private class Task(private val block: (Int) -> String) : ValueTask<Int, String>() {
        override suspend fun handle(v: Int): String = block(v)
    }

    @Test
    fun successIsReadyWithTheValue() = runBlocking {
        val result = Task { "v$it" }.executeSafely(3)
        assertTrue(result.isReady)
        assertEquals("v3", (result as ApiResult.Ready).value)
    }

    @Test
    fun cancellationIsIdle() = runBlocking {
        val result = Task { throw CancellationException() }.executeSafely(1)
        assertTrue(result is ApiResult.Idle)
    }

    @Test
    fun errorExceptionIsPassedOnAsFailure() = runBlocking {
        val e = ErrorException(GenericError.Internal())
        val result = Task { throw e }.executeSafely(1)
        assertTrue(result.isFailure)
        assertSame(e, result.error)
    }

    @Test
    fun otherThrowableIsWrappedAsUnknown() = runBlocking {
        val cause = IllegalStateException("boom")
        val result = Task { throw cause }.executeSafely(1)
        val error = result.error!!.error
        assertTrue(error is GenericError.Unknown)
        assertSame(cause, error.cause)
    }

    @Test
    fun taskWithoutAStepFailsAsUnsupported() = runBlocking {
        // An anonymous ValueTask that overrides nothing fails with GenericError.Unsupported when
        // fetched.
        val result = object : ValueTask<Unit, Unit>() {}.fetch()
        assertTrue(result.error!!.error is GenericError.Unsupported)
    }

    private class Items(private val items: Flow<Int>) : FlowTask<Unit, Int>() {
        override suspend fun executeFlow(v: Unit): Flow<Int> = items
    }

    /**
     * Gathers every result the task reports through its callback, in order.
     */
    private fun collectAll(task: FlowTask<Unit, Int>): List<ApiResult<Int>> {
        val results = mutableListOf<ApiResult<Int>>()
        // Unconfined runs the flow in place, so every result is in before execute returns.
        task.execute(Unit, Dispatchers.Unconfined) { results += this }
        return results
    }

    @Test
    fun flowReportsEachItemThenIdleOnCompletion() {
        val results = collectAll(Items(flowOf(1, 2)))
        assertEquals(listOf(1, 2), results.take(2).map { (it as ApiResult.Success).data })
        assertTrue(results[2] is ApiResult.Idle)
        assertEquals(3, results.size)
    }

    @Test
    fun flowFailureEndsWithFailure() {
        val results = collectAll(Items(flow { emit(1); throw IllegalStateException() }))
        // The item emitted before the throw is reported, then exactly one failure, with no Idle
        // after it.
        assertEquals(2, results.size)
        assertTrue(results[1].error!!.error is GenericError.Unknown)
    }
}
