package app.sendbird.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The element as a JSON object, or null when it is another kind of element. */
val JsonElement.asJsonObjectOrNull: JsonObject?
    get() = JsonSerializer.asJsonObjectOrNull(this)
