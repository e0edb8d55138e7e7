package app.settings2

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

// Robolectric: the bad-configs path logs through android.util.Log.
@RunWith(AndroidJUnit4::class)
class AppSettingsTest {

    @Test
    fun readsConfigsAsRawElementsAndDefaultsMissingFields() {
        val json = JsonParser.parseString("""{"configs":{"a":1,"b":{"c":"d"}},"has_more":true,"ts":"42"}""").asJsonObject

        val settings = AppSettings(json)

        assertEquals(setOf("a", "b"), settings.configs.keys)
        assertEquals(json.getAsJsonObject("configs").get("b"), settings.configs["b"])
        assertTrue(settings.hasMore)
        assertEquals("", settings.next)
        assertEquals(42L, settings.ts)
    }

    @Test
    fun configsThatAreNotAnObjectGiveAnEmptyMap() {
        val settings = AppSettings(JsonParser.parseString("""{"configs":[1,2]}""").asJsonObject)

        assertEquals(emptyMap<String, Any?>(), settings.configs)
        assertEquals(0L, settings.ts)
    }
}
