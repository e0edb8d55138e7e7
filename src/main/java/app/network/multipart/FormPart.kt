/*
 * Holds one form entry: its key, value and part headers.
 */
package app.network.multipart

import io.ktor.http.Headers

public data class FormPart<out T : Any>(val key: String, val value: T, val headers: Headers)
