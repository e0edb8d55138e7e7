// Stand-in for the clinic's servers, for this machine only: HS256 JSON web tokens signed with a
// key made anew at each server start.
package stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class Jwt(private val key: ByteArray = ByteArray(32).also { SecureRandom().nextBytes(it) }) {
    private val encoder = Base64.getUrlEncoder().withoutPadding()
    private val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())

    fun sign(claims: JsonObject): String {
        val body = "$header.${encoder.encodeToString(claims.toString().toByteArray())}"
        return "$body.${encoder.encodeToString(mac(body))}"
    }

    /** A token of [type] ("access", "refresh") for [userId], valid from [now] for [ttl]. */
    fun issue(type: String, userId: String, now: Instant, ttl: Duration): String = sign(
        buildJsonObject {
            put("token_type", type)
            put("exp", now.plus(ttl).epochSecond)
            put("iat", now.epochSecond)
            put("jti", UUID.randomUUID().toString().replace("-", ""))
            put("user_id", userId)
        },
    )

    /** The claims of a token signed by this key, or null when it is malformed or forged. */
    fun verify(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val expected = mac("${parts[0]}.${parts[1]}")
        val given = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
        if (!MessageDigest.isEqual(expected, given)) return null
        return runCatching {
            Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
        }.getOrNull()
    }

    /** The claims of a valid, unexpired token of [type], or null. */
    fun verify(token: String, type: String, now: Instant): JsonObject? {
        val claims = verify(token) ?: return null
        if (claims["token_type"]?.jsonPrimitive?.content != type) return null
        val exp = claims["exp"]?.jsonPrimitive?.longOrNull ?: return null
        return if (now.epochSecond < exp) claims else null
    }

    private fun mac(text: String): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(text.toByteArray())
        }
}
