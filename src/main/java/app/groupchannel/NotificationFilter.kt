/*
 * A notification category read from JSON with defaults for missing fields, which can be written
 * back to the same three keys.
 */
package app.groupchannel

import app.sendbird.util.getBooleanOrDefault
import app.sendbird.util.getLongOrDefault
import app.sendbird.util.getStringOrDefault
import com.google.gson.JsonObject

class NotificationFilter(json: JsonObject) {
    val filterId: Long = json.getLongOrDefault("id", 0L)
    val filterName: String = json.getStringOrDefault("name", "")
    val isDefault: Boolean = json.getBooleanOrDefault("is_default", false)

    // filter ID is used as custom type
    val customType: String by lazy {
        // The default filter maps to the wildcard "*"; any other filter uses its id, so id 42
        // gives "42".
        if (isDefault) "*" else filterId.toString()
    }

    fun toJson(): JsonObject {
        // Emits only id, name and is_default; customType is derived and is not stored.
        return JsonObject().apply {
            this.addProperty("id", filterId)
            this.addProperty("name", filterName)
            this.addProperty("is_default", isDefault)
        }
    }

    override fun toString(): String {
        return "NotificationFilter(id='$filterId', name='$filterName', isDefault=$isDefault, customType=$customType)"
    }
}
