package app.resources

import org.junit.Assert.assertEquals
import org.junit.Test

class StringResTest {
    @Test
    fun varargArgumentsCompareByContent() {
        val id = IntValue(1)
        assertEquals(StringRes(id, "a", 2), StringRes(id, "a", 2))
        assertEquals(emptyList<Any?>(), IntValue(3).toStringRes().args)
    }
}
