/*
 * Parses a three-part, dot-separated token in the constructor. The first two parts are
 * base64url-decoded into JSON objects and flattened into string maps for the header and claims,
 * and the third part is kept as raw signature text. Expiry is read from the "exp" claim on demand.
 * Equality, hashing and toString all use only the raw token text.
 */
package app.common

import app.text.extensions.format2
import encoding.decodeBase64Url
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

class JwtToken(val rawToken: String) {
    private val header: StringMap
    private val claims: StringMap
    private val signature: String

    init {
        val parts: MutableList<String> = rawToken.split('.').toMutableList()

        if (parts.size == 2 && rawToken.endsWith(".")) {
            parts.add("")
        }

        // Any other part count throws; for example, "a.b.c.d" splits into 4 parts.
        if (parts.size != 3) {
            throw IllegalStateException(
                "The token was expected to have 3 parts, but got %s.".format2(parts.size)
            )
        }

        // If the decoded JSON is not an object, jsonObject throws, so the token is rejected.
        header = Json.decodeFromString<JsonElement>(parts[0].decodeBase64Url()).jsonObject.toStringMap()
        claims = Json.decodeFromString<JsonElement>(parts[1].decodeBase64Url()).jsonObject.toStringMap()
        signature = parts[2]
    }

    /**
     * Primitives keep their bare content, so {"exp":60} maps to "60" without quotes; nested
     * objects and arrays become their JSON text.
     */
    private fun JsonObject.toStringMap(): StringMap =
        mapValues {
            when (val v = it.value) {
                is JsonPrimitive -> v.content
                else -> v.toString()
            }
        }

    /**
     * Missing "exp" throws NullPointerException, and non-integer text throws
     * NumberFormatException.
     */
    val expiration: Instant get() = Instant.fromEpochSeconds(claims["exp"]!!.toLong())

    /**
     * Compares against the system clock on every call, so the result can change over time.
     */
    fun isExpired() = expiration < Clock.System.now()

    override operator fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is JwtToken -> false
        rawToken != other.rawToken -> false
        else -> true
    }

    override fun hashCode(): Int = rawToken.hashCode()

    override fun toString(): String = rawToken
}
