/*
 * Collects form parts in call order. Each body is kept as a block plus an optional size, and
 * getParts returns the builder's own list.
 */
package app.network.multipart

import io.ktor.http.Headers

internal class FormBuilder {
    private val parts = mutableListOf<FormPart<Any>>()

    fun <T : Any> append(key: String, headers: Headers, size: Long?, block: () -> T) {
        parts += FormPart<Any>(
            key = key,
            value = PartBody(contentLength = size, block = block),
            headers = headers
        )
    }

    fun getParts(): List<FormPart<Any>> = parts
}
