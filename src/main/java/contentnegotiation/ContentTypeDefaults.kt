/*
 * Lists the body types that skip content conversion and decides which content types count as JSON.
 */
package contentnegotiation

import io.ktor.http.ContentType
import io.ktor.http.ContentTypeMatcher
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteReadChannel
import java.io.InputStream
import kotlin.reflect.KClass

/**
 * Body types of this platform that are sent and received as they are, never through a converter.
 */
object DefaultContentTypes {
    /**
     * Holds only InputStream. The set is built anew on each call.
     */
    fun all(): Set<KClass<*>> = setOf(InputStream::class)
}

/**
 * Body types of every platform that are sent and received as they are, never through a converter.
 */
object EventType {
    fun all(): Set<KClass<*>> =
        setOf(ByteArray::class, String::class, HttpStatusCode::class, ByteReadChannel::class, OutgoingContent::class)
}

/**
 * Accepts application/json and any application/...+json type, with or without parameters.
 */
object DefaultContentTypeMatcher : ContentTypeMatcher {
    override fun contains(contentType: ContentType): Boolean {
        // match also accepts application/json with parameters such as a charset.
        if (contentType.match(ContentType.Application.Json)) return true
        // For example, "application/problem+json; charset=utf-8" becomes
        // "application/problem+json" and matches, while "text/json" does not.
        val value = contentType.withoutParameters().toString()
        return value.startsWith("application/") && value.endsWith("+json")
    }
}
