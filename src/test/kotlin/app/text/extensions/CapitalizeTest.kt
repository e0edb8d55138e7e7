/*
 * Checks the capitalize extension: only a lower-case first character changes, and it takes its
 * title case, which for U+01C6 is U+01C5 rather than the upper case.
 */
package app.text.extensions

import org.junit.Assert.assertEquals
import org.junit.Test

class CapitalizeTest {
    @Test
    fun onlyALowerCaseFirstCharacterChanges() {
        assertEquals("Front side", "front side".capitalize())
        assertEquals("ABC", "ABC".capitalize())
        assertEquals("1st", "1st".capitalize())
        assertEquals("", "".capitalize())
    }

    @Test
    fun theFirstCharacterGetsItsTitleCase() {
        assertEquals("\u01C5x", "\u01C6x".capitalize())
    }
}
