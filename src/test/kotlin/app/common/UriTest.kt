/*
 * Checks that parseUri returns null rather than throwing for text it cannot read. It also checks
 * how Uri2 prints itself: a port only when one was given, a slash added when there is no path, and
 * no authority slashes when there is no host.
 */
package app.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** parseUri and Uri2's printed form. */
class UriTest {
    @Test
    fun blankOrUnparsableTextGivesNull() {
        assertNull("   ".parseUri())
        // A non-numeric port makes the whole parse fail.
        assertNull("http://host:abc/".parseUri())
    }

    @Test
    fun theProtocolsDefaultPortIsDroppedAndAnotherIsKept() {
        val plain = "https://host.test/a/b".parseUri()!!
        // The text gives no port, so port is null and toString prints none.
        assertEquals(null, plain.port)
        assertEquals("https", plain.protocol)
        assertEquals("host.test", plain.host)
        assertEquals("https://host.test/a/b", plain.toString())

        val custom = "http://127.0.0.1:8080/api/".parseUri()!!
        assertEquals(8080, custom.port)
        assertEquals("http://127.0.0.1:8080/api/", custom.toString())
    }

    @Test
    fun anAuthorityWithoutPathGetsATrailingSlash() {
        assertEquals("https://host.test/", "https://host.test".parseUri().toString())
        assertEquals("https://host.test/", Uri2("https", "host.test", null, null, null).toString())
    }

    @Test
    fun aUriWithoutHostPrintsOnlyProtocolAndPath() {
        // Without a host, the output is the protocol, a colon and the path, with no double slash.
        assertEquals("file:/data/a.png", Uri2("file", null, null, "/data/a.png", null).toString())
    }
}
