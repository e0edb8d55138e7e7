package app.locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import java.util.Locale

class LocaleItemTest {
    @Test
    fun itemsAreEqualByLanguageTag() {
        assertEquals(LocaleItem(Locale.US), LocaleItem("en-US"))
        assertEquals(LocaleItem(Locale.US).hashCode(), LocaleItem("en-US").hashCode())
        assertNotEquals(LocaleItem("en-GB"), LocaleItem("en-US"))
        assertEquals("pt-BR", LocaleItem(Locale("pt", "BR")).toString())
    }
}
