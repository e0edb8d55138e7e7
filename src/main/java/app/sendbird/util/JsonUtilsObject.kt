package app.sendbird.util

import com.google.gson.JsonObject

/**
 * The readers and writers of JsonUtils.kt called as JsonUtils.x(json, key), the way most callers
 * spell them. Each one hands on to the extension function of the same name; the forms with a
 * default return it when the key is absent or its value does not convert.
 */
object JsonUtils {
    fun getString(json: JsonObject, key: String): String? = json.getString(key)

    fun getString(json: JsonObject, key: String, default: String): String = json.getStringOrDefault(key, default)

    fun getStringOrDefault(json: JsonObject, key: String, default: String): String = json.getStringOrDefault(key, default)

    fun getLong(json: JsonObject, key: String): Long? = json.getLong(key)

    fun getLong(json: JsonObject, key: String, default: Long): Long = json.getLongOrDefault(key, default)

    fun getLongOrDefault(json: JsonObject, key: String, default: Long): Long = json.getLongOrDefault(key, default)

    fun getIntOrDefault(json: JsonObject, key: String, default: Int): Int = json.getIntOrDefault(key, default)

    fun getBoolean(json: JsonObject, key: String): Boolean? = json.getBoolean(key)

    fun getBoolean(json: JsonObject, key: String, default: Boolean): Boolean = json.getBooleanOrDefault(key, default)

    /**
     * A JSON number as it was sent; null for an absent key and for any value that is not a number.
     */
    fun getNumber(json: JsonObject, key: String): Number? =
        json.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asNumber

    /**
     * The array's values as getList reads them, JSON nulls left out.
     */
    fun getList(json: JsonObject, key: String): List<Any>? = json.getList(key)?.filterNotNull()

    fun getLinkedListOrDefault(json: JsonObject, key: String, default: List<Any?>): List<Any?> =
        json.getLinkedListOrDefault(key, default)

    fun getJsonObject(json: JsonObject, key: String): JsonObject? = json.getJsonObject(key)

    fun putAny(json: JsonObject, key: String, value: Any?) = json.putAny(key, value)

    fun parseJsonObjectOrNull(text: String): JsonObject? = text.parseJsonObjectOrNull()
}
