/*
 * Wraps okhttp's multipart builder so that each part is sent with the header at its index and,
 * when a listener is set, every write is counted. The wrapper reports the inner body's type and
 * length, so the declared size matches the bytes that are written. Without a listener the body
 * goes straight to the sink. With one, it goes through a counting sink that reports each chunk and
 * the running total against the declared length.
 */
package app.upload

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import java.util.UUID

/**
 * A multipart/form-data body of [parts], each sent with the header at the same index of
 * [headers]. [listener] is told the progress while the body is written.
 */
class MultipartBody(
    headers: List<Headers?>,
    parts: List<RequestBody>,
    boundary: String?,
    private val listener: ProgressListener?
) : RequestBody() {
    /**
     * A null or empty boundary falls back to a random UUID, so every body gets its own separator.
     */
    private val body: okhttp3.MultipartBody = okhttp3.MultipartBody.Builder(
        if (boundary.isNullOrEmpty()) UUID.randomUUID().toString() else boundary
    ).setType(okhttp3.MultipartBody.FORM).apply {
        // When headers is shorter than parts, getOrNull gives the extra parts a null header, and
        // headers beyond the last part are ignored.
        parts.forEachIndexed { index, part -> addPart(headers.getOrNull(index), part) }
    }.build()

    override fun contentType(): MediaType = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        if (listener == null) {
            body.writeTo(sink)
            return
        }
        // This is okhttp's multipart length, which is -1 when a part does not know its own size;
        // the listener then gets -1 as the total.
        val total = contentLength()
        val counting = object : ForwardingSink(sink) {
            private var written = 0L

            override fun write(source: Buffer, byteCount: Long) {
                // The listener is told only after the chunk has passed through. For writes of
                // 8192, 8192 and 3616 bytes with a total of 20000, it gets (8192, 8192, 20000),
                // (8192, 16384, 20000) and (3616, 20000, 20000).
                super.write(source, byteCount)
                written += byteCount
                listener.onProgress(byteCount, written, total)
            }
        }.buffer()
        body.writeTo(counting)
        // The buffered wrapper holds back its last bytes until it is flushed; without this flush
        // they never reach the counting sink, and the listener never sees the total reached.
        counting.flush()
    }
}
