/*
 * Checks initials, which takes the first letter of each dash- or space-separated part and skips
 * empty parts, and formatShortTime, whose AM/PM marker is upper-case.
 */
package ext

import kotlinx.datetime.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class ExtTest {
    @Test
    fun initialsTakeFirstLetterOfEveryDashOrSpacePart() {
        assertEquals("JLP", "Jean--Luc  Picard".initials())
        assertEquals("", "".initials())
    }

    @Test
    fun shortTimeIsUppercased() {
        val saved = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            // The locale is pinned to US and restored in finally, and a narrow no-break space
            // before PM is turned into a plain space.
            assertEquals("9:05 PM", LocalTime(21, 5).formatShortTime().replace('\u202F', ' '))
        } finally {
            Locale.setDefault(saved)
        }
    }
}
