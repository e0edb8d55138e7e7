/*
 * Collects converter registrations for content negotiation. The overriding register picks a
 * content type matcher, then hands off to the four-argument register. That method runs the
 * caller's configuration block on the converter and appends a ConverterRegistration to
 * registrations, kept in call order.
 */
package contentnegotiation

import io.ktor.http.ContentType as g_2
import io.ktor.http.ContentTypeMatcher as h_2
import io.ktor.serialization.Configuration as b_2
import io.ktor.serialization.ContentConverter as c_2

class ContentNegotiationConfig : b_2 {

    val defaultQuality: Double? = null
    /**
     * Starts as the union of both type sets; the set is mutable, so entries can be added or
     * removed after construction.
     */
    val ignoredTypes = (DefaultContentTypes.all() + EventType.all()).toMutableSet()
    val registrations = mutableListOf<ConverterRegistration>()

    override fun <T : c_2> register(contentType: g_2, converter: T, configuration: T.() -> Unit) {
        // A content type that matches application/json gets DefaultContentTypeMatcher; any other
        // type gets a matcher that accepts types matching that exact type.
        val contentTypeMatcher = if (contentType.match(g_2.Application.Json)) DefaultContentTypeMatcher else createContentTypeMatcher(contentType)
        register(contentType, converter, contentTypeMatcher, configuration)
    }

    fun <T : c_2> register(contentTypeToSend: g_2, converter: T, contentTypeMatcher: h_2, configuration: T.() -> Unit) {
        // The configuration block runs before the registration is stored, so the stored converter
        // is already configured.
        configuration(converter)
        val registration = ConverterRegistration(converter, contentTypeToSend, contentTypeMatcher)
        registrations.add(registration)
    }

    /**
     * Creates a matcher that accepts content types matching [expectedContentType]
     */
    private fun createContentTypeMatcher(expectedContentType: g_2): h_2 = object : h_2 {
        override fun contains(contentType: g_2): Boolean = contentType.match(expectedContentType)
    }

    /**
     * Stores:
     *    - the [contentTypeToSend] that this [converter] should handle
     *    - the [contentTypeMatcher] that checks which content types this [converter] should handle
     */
    class ConverterRegistration(
        val converter: c_2,
        val contentTypeToSend: g_2,
        val contentTypeMatcher: h_2
    )
}
