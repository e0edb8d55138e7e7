package utils

import app.sendbird.util.asJsonObjectOrNull
import app.sendbird.util.toLongMap
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The element as an object, or null when it is none. */
fun JsonElement.toJsonObjectOrNull(): JsonObject? = asJsonObjectOrNull

/**
 * The message purge offsets of the app config ("message_purge_offset"): a timestamp per key;
 * entries that are not numbers are left out.
 */
fun JsonObject.toMessagePurgeOffset(): Map<String, Long> =
    toLongMap().mapNotNull { (key, ts) -> ts?.let { key to it } }.toMap()
