/*
 * Encodes sample strings with String.encode. A space becomes %20 rather than a plus, and é, two
 * bytes in UTF-8, becomes two escapes.
 */
package app.url

import org.junit.Assert.assertEquals
import org.junit.Test

/** Percent encoding keeps the RFC 3986 unreserved set and encodes UTF-8 bytes in upper-case hex. */
class PercentEncoderTest {
    @Test
    fun unreservedCharactersStay() {
        assertEquals("aZ09-._~", "aZ09-._~".encode())
    }

    @Test
    fun everythingElseIsEncodedPerUtf8Byte() {
        assertEquals("a%20b%2Bc%2F%3D", "a b+c/=".encode())
        assertEquals("%C3%A9", "é".encode())
        assertEquals("%0A", "\n".encode())
    }
}
