/*
 * Exercises JsonSerializer's null-returning readers over Gson elements. Primitive readers convert
 * strings and numbers when they can, and return null for non-numbers, JsonNull or containers.
 * Container readers return the same instance only when the element has that shape.
 */
package app.sendbird.util

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class JsonSerializerTest {
    @Test
    fun primitivesConvertOrGiveNull() {
        assertEquals(42, JsonSerializer.asInt(JsonPrimitive("42")))
        assertNull(JsonSerializer.asInt(JsonPrimitive("abc")))
        assertNull(JsonSerializer.asLong(JsonNull.INSTANCE))
        assertNull(JsonSerializer.asString(JsonObject()))
        assertEquals("1", JsonSerializer.asString(JsonPrimitive(1)))
    }

    @Test
    fun containersAreReturnedOnlyForTheirShape() {
        val array = JsonArray()
        assertSame(array, JsonSerializer.asJsonArray(array))
        assertNull(JsonSerializer.asJsonObject(array))
        assertNull(JsonSerializer.asJsonElement(JsonNull.INSTANCE))
    }

    @Test
    fun fromJsonElementFallsBackToTheDefault() {
        val default = JsonObject()
        // A primitive cannot become a JsonObject, so the caller's default comes back as the very
        // same instance.
        assertSame(default, JsonSerializer.fromJsonElement(JsonPrimitive("x"), default))
    }
}
