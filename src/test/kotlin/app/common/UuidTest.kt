/*
 * Checks Uuid text formatting against java.util.UUID, and that parseUuid rejects text that is not
 * a UUID.
 */
package app.common

import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test

/** Uuid's 8-4-4-4-12 text keeps leading zeros and round-trips through parseUuid. */
class UuidTest {
    @Test
    fun printsTheJavaLayoutWithLeadingZeros() {
        // Each group is mostly zeros, so dropping leading zeros would shorten the printed text and
        // break the match.
        val text = "0000000a-000b-000c-000d-00000000000e"
        assertEquals(text, text.parseUuid().toString())
        val random = UUID.randomUUID()
        assertEquals(random.toString(), random.fromJavaUuid().toString())
    }

    @Test(expected = IllegalArgumentException::class)
    fun rejectsText() {
        "not-a-uuid".parseUuid()
    }
}
