package net.selrelio

import io.ktor.http.cio.parseHeaders
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ParsedHeadersTest {
    private fun headers(vararg lines: String): ParsedHeaders = runBlocking {
        ParsedHeaders(parseHeaders(ByteReadChannel(lines.joinToString("") { "$it\r\n" } + "\r\n")))
    }

    @Test
    fun repeatedNamesGiveOneNameButOneEntryPerLine() {
        val h = headers("Accept: a", "X-Id: 1", "Accept: b")
        // names follow header index order, which is the map's slot order
        assertEquals(setOf("Accept", "X-Id"), h.names())
        assertEquals(h.entries().map { it.key }.distinct(), h.names().toList())
        assertEquals(3, h.entries().size)
        assertEquals(listOf("a", "b"), h.getAll("accept"))
    }

    @Test
    fun absentHeaderGivesNullNotEmptyList() {
        val h = headers("X-Id: 1")
        assertNull(h.getAll("Accept"))
        assertNull(h.get("Accept"))
        assertEquals("1", h.get("x-id"))
        assertTrue(h.caseInsensitiveName)
        assertTrue(headers().isEmpty())
    }
}
