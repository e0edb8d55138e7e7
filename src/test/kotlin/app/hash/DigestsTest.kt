/*
 * Checks that hash with SHA1 gives 40 lowercase hex characters, both for a short input and for
 * empty input.
 */
package app.hash

import org.junit.Assert.assertEquals
import org.junit.Test

class DigestsTest {
    @Test
    fun sha1IsLowerCaseHexOfTheUtf8Bytes() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", "abc".hash(HashAlgorithm.SHA1))
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", "".hash(HashAlgorithm.SHA1))
    }
}
