/*
 * Drives the JsonObject and String extensions: typed getters with null, default and throwing
 * forms, list and map conversion, conditional puts, and strict parsing. Each test builds a small
 * object from JSON text with the json helper and checks how mismatched types are coerced or
 * refused.
 */
package app.sendbird.util

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sendbird.android.exception.SendbirdMalformedDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonUtilsTest {
    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    @Test
    fun gettersFallBackOnMissingOrMismatchedValues() {
        val obj = json("""{"n": "12", "s": 5, "o": {}, "z": null}""")
        // The getters coerce between primitive kinds, so the string "12" reads as Int 12 and the
        // number 5 as the string "5". An object under "o" falls back to the default 7, and a JSON
        // null falls back to "d".
        assertEquals(12, obj.getInt("n"))
        assertEquals("5", obj.getString("s"))
        assertEquals(7L, obj.getLongOrDefault("o", 7L))
        assertEquals("d", obj.getStringOrDefault("z", "d"))
        assertNull(obj.getJsonArray("o"))
    }

    @Test
    fun orThrowNamesTypeKeyAndObject() {
        val obj = json("""{"a": 1}""")
        try {
            obj.getStringOrThrow("b")
        } catch (e: SendbirdMalformedDataException) {
            // The message names the expected type, the missing key and the whole object in compact
            // JSON.
            assertEquals("Expected String value with key=b in {\"a\":1}.", e.message)
            return
        }
        throw AssertionError("no exception")
    }

    @Test
    fun listsConvertPrimitivesAndKeepNulls() {
        val list = json("""{"l": ["a", true, null, 2]}""").getList("l")!!
        // This extension getList keeps the JSON null at index 2 as a Kotlin null, while
        // JsonUtils.getList leaves nulls out.
        assertEquals(listOf("a", true, null), list.take(3))
        assertEquals(2, (list[3] as Number).toInt())
        assertNull(json("{}").getList("l"))
    }

    @Test
    fun putAnySkipsNullAndUnknownTypes() {
        val obj = JsonObject()
        obj.putAny("n", null)
        obj.putAny("x", Any())
        obj.putAny("l", listOf(1, null, "b", mapOf("k" to 'c')))
        assertFalse(obj.has("n"))
        assertFalse(obj.has("x"))
        assertEquals("""[1,"b",{"k":"c"}]""", obj.get("l").toString())
    }

    @Test
    fun emptyValuesAreNotPut() {
        val obj = JsonObject()
        obj.putStringIfNotEmpty("e", "")
        // Only the truly empty string is skipped; a blank one made of a single space is kept.
        obj.putStringIfNotEmpty("b", " ")
        obj.putCollectionIfNotEmpty("c", emptyList<Int>())
        obj.putMapIfNotEmpty("m", null)
        assertEquals(setOf("b"), obj.keySet())
    }

    @Test
    fun mapsKeepOrderAndNullConversions() {
        val map = json("""{"b": 1, "a": "x"}""").toIntegerMap()
        assertEquals(listOf("b", "a"), map.keys.toList())
        // A string value that cannot become an Integer maps to null, but its key stays in the map,
        // in source order.
        assertNull(map["a"])
        assertTrue(map.containsKey("a"))
    }

    @Test
    fun parseJsonObjectOrNullRejectsNonObjects() {
        assertNull("[1]".parseJsonObjectOrNull())
        assertNull("{".parseJsonObjectOrNull())
        assertEquals(JsonArray(), "{\"a\":[]}".parseJsonObjectOrNull()!!.getJsonArray("a"))
    }
}
