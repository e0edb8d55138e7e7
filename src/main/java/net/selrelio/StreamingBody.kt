/*
 * Adapts a Ktor byte read channel, with its content type and optional length, into a ContentSource
 * that is also a coroutine scope under the given context.
 */
package net.selrelio

import content.ContentSource
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

class StreamingBody(
    override val coroutineContext: CoroutineContext,
    channel: ByteReadChannel,
    contentType: CharSequence,
    contentLength: Long?,
    bufferSize: Long = 65536L
) : ContentSource, CoroutineScope {
    /**
     * parseBody is called during construction with this object as its scope, and receives a buffer
     * size of 65536 bytes by default.
     */
    private val writer =
        parseBody(
            this,
            channel,
            contentType,
            contentLength,
            bufferSize
        )
}
