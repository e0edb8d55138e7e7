/*
 * Builds tokens from a fixed header, claims JSON and a signature joined by dots, then checks what
 * parseJwtToken accepts and how it reads the exp claim. Parsing checks only the dot-separated
 * shape. The exp claim is read only when used, so a bad or missing value fails on the first use of
 * expiration or isExpired, not during parsing.
 */
package app.common

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** JwtToken: part count, base64url claims, the exp claim and expiry. */
class JwtTokenTest {
    /**
     * Base64url without padding, so the encoded segments never contain '=', '+' or '/'.
     */
    private fun part(json: String) =
        Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())

    private fun token(claims: String, signature: String = "sig") =
        part("""{"alg":"HS256"}""") + "." + part(claims) + "." + signature

    /**
     * A getter, so each read takes the clock again, in whole epoch seconds.
     */
    private val now get() = System.currentTimeMillis() / 1000

    @Test
    fun expIsReadInSecondsAndComparedWithNow() {
        // exp 60 seconds in the past must count as expired, and one hour ahead must not.
        val past = token("""{"exp":${now - 60}}""").parseJwtToken()
        val future = token("""{"exp":${now + 3600}}""").parseJwtToken()

        assertEquals(now - 60, past.expiration.epochSeconds)
        assertTrue(past.isExpired())
        assertFalse(future.isExpired())
    }

    @Test
    fun anEmptySignatureAfterTheLastDotIsAccepted() {
        val raw = token("""{"exp":1}""", signature = "")
        // A token that ends in a dot still parses, and toString gives back the exact raw text.
        assertEquals(raw, raw.parseJwtToken().toString())
    }

    @Test(expected = IllegalStateException::class)
    fun twoPartsWithoutTrailingDotAreRejected() {
        (part("{}") + "." + part("{}")).parseJwtToken()
    }

    @Test(expected = NumberFormatException::class)
    fun aNonNumericExpFailsWhenRead() {
        // Parsing succeeds here, and the exception comes only when expiration is read.
        token("""{"exp":"soon"}""").parseJwtToken().expiration
    }

    @Test(expected = NullPointerException::class)
    fun aMissingExpFailsWhenRead() {
        token("""{"sub":"u"}""").parseJwtToken().isExpired()
    }
}
