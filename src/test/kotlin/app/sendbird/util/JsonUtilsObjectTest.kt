/*
 * Covers two JsonUtils readers: getNumber answers only for a JSON number, not for a numeric string
 * or a missing key, and getList drops JSON nulls from an array.
 */
package app.sendbird.util

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JsonUtilsObjectTest {

    @Test
    fun getNumberReadsOnlyJsonNumbers() {
        val json = JsonParser.parseString("""{"n":1500,"s":"1500"}""").asJsonObject

        assertEquals(1500L, JsonUtils.getNumber(json, "n")?.toLong())
        assertNull(JsonUtils.getNumber(json, "s"))
        assertNull(JsonUtils.getNumber(json, "absent"))
    }

    @Test
    fun getListLeavesOutJsonNulls() {
        val json = JsonParser.parseString("""{"l":["a",null,2]}""").asJsonObject

        // Numbers are mapped to Int before comparing, since the list may hold another Number type.
        assertEquals(listOf("a", 2), JsonUtils.getList(json, "l")?.map { if (it is Number) it.toInt() else it })
    }
}
