/*
 * One instance lives for one gesture. Progress events go in through send, and then exactly one of
 * close or cancel ends the gesture. A send after either of those fails, and trySend reports that
 * in its result.
 */
package app.activity

import androidx.activity.BackEventCompat
import androidx.activity.OnBackPressedCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

/**
 * One back gesture of [BackCallback]: the gesture's progress events go into a channel that
 * [onBack] collects as a flow, started at once in [scope] if the callback is enabled. Closing the
 * channel ends the flow normally (the back is done); cancelling it ends the gesture without a back.
 * The Java side calls the members by their short names.
 */
internal class ChannelRepository(
    scope: CoroutineScope,
    @get:JvmName("d") @set:JvmName("f") var isPredictiveBack: Boolean,
    onBack: suspend (progress: Flow<BackEventCompat>) -> Unit,
    callback: OnBackPressedCallback,
) {
    /**
     * Events sent before the handler starts collecting wait in the buffer. When the buffer is
     * full, trySend does not suspend; it returns a failed result and the event is lost.
     */
    private val channel = Channel<BackEventCompat>(capacity = Channel.BUFFERED, onBufferOverflow = BufferOverflow.SUSPEND)

    /**
     * Launched in the constructor, so the handler starts as soon as the object exists, and
     * isEnabled is checked only at that moment.
     */
    private val job = scope.launch {
        // When the callback is disabled the job ends at once, and nothing ever collects the
        // channel.
        if (callback.isEnabled) {
            var completed = false
            // consumeAsFlow may be collected only once. onCompletion also runs when collection
            // ends by cancellation, but the CancellationException then normally leaves onBack
            // before the check.
            onBack(channel.consumeAsFlow().onCompletion { completed = true })
            // The handler must collect the progress flow to its end, or the back is never done.
            check(completed) { "You must collect the progress flow" }
        }
    }

    /** Hands one progress event to the collecting handler; the result tells whether it was taken. */
    @JvmName("e")
    fun send(backEvent: BackEventCompat): Any = channel.trySend(backEvent)

    /** Ends the progress flow normally; calling it again does nothing. */
    @JvmName("b")
    fun close() {
        // Events already in the buffer are still delivered before the flow completes.
        channel.close()
    }

    /** Ends the gesture without a back: the flow fails with a cancellation and the job stops. */
    @JvmName("a")
    fun cancel() {
        // Cancelling discards any buffered events, so the handler gets the exception and not the
        // rest of the progress.
        channel.cancel(CancellationException("onBack cancelled"))
        // Also stops a handler that is suspended somewhere other than collecting the flow.
        job.cancel()
    }
}
