/*
 * Checks how RequestHeaders.build merges headers: the session key appears only when the fourth
 * argument is true, custom entries override the defaults, a custom entry with a null value drops
 * that header, and the timestamp is written as its decimal string.
 */
package w6

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class RequestHeadersTest {
    @Test
    fun sessionKeyOnlyWhenRequiredAndCustomHeadersWin() {
        val headers = RequestHeaders.build("UA", "SDK", mapOf("Accept" to "text/plain", "App-Id" to "APP", "Access-Token" to null), true, "KEY", 5L)
        assertEquals("KEY", headers["Session-Key"])
        assertEquals("text/plain", headers["Accept"])
        assertEquals("APP", headers["App-Id"])
        assertFalse(headers.containsKey("Access-Token"))
        assertEquals("5", headers["Request-Sent-Timestamp"])
        assertFalse(RequestHeaders.build("UA", "SDK", null, false, "KEY", 5L).containsKey("Session-Key"))
    }
}
