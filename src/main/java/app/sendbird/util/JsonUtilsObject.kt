/*
 * Most members are one-line forwards to a JsonObject extension, so their handling of absent keys
 * and mistyped values is that extension's. The members with bodies here instead test the Gson
 * element's kind themselves and skip or null out anything of the wrong kind. Many names are
 * aliases of a single call, so each alias pair always agrees, and changing one extension changes
 * all of its aliases.
 */
package app.sendbird.util

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The readers and writers of JsonUtils.kt called as JsonUtils.x(json, key), the way most callers
 * spell them. Each one hands on to the extension function of the same name; the forms with a
 * default return it when the key is absent or its value does not convert.
 */
object JsonUtils {
    /**
     * getStringOrNull makes this very call, so both names always give the same answer.
     */
    fun getString(json: JsonObject, key: String): String? = json.getString(key)

    /**
     * An overload with a default that makes the same call as getStringOrDefault, so choosing
     * between the two names changes nothing.
     */
    fun getString(json: JsonObject, key: String, default: String): String = json.getStringOrDefault(key, default)

    fun getStringOrDefault(json: JsonObject, key: String, default: String): String = json.getStringOrDefault(key, default)

    /**
     * The nullable form; the overload below and getLongOrDefault are one call under two names.
     */
    fun getLong(json: JsonObject, key: String): Long? = json.getLong(key)

    fun getLong(json: JsonObject, key: String, default: Long): Long = json.getLongOrDefault(key, default)

    fun getLongOrDefault(json: JsonObject, key: String, default: Long): Long = json.getLongOrDefault(key, default)

    /**
     * There is no getInt overload with a default, so this is the only defaulted Int reader.
     */
    fun getIntOrDefault(json: JsonObject, key: String, default: Int): Int = json.getIntOrDefault(key, default)

    fun getBoolean(json: JsonObject, key: String): Boolean? = json.getBoolean(key)

    /**
     * The same extension call as getBooleanOrDefault further down, so the two names agree for any
     * input.
     */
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

    /**
     * Unlike getList, no null filter runs here; the result type List<Any?> lets null elements
     * through.
     */
    fun getLinkedListOrDefault(json: JsonObject, key: String, default: List<Any?>): List<Any?> =
        json.getLinkedListOrDefault(key, default)

    /**
     * getJsonObjectOrNull makes this same call, while getJsonObjectOrDefault goes to a different
     * extension.
     */
    fun getJsonObject(json: JsonObject, key: String): JsonObject? = json.getJsonObject(key)

    /** The objects of the array under key; elements that are not objects are skipped. */
    fun getJsonObjectList(json: JsonObject, key: String, default: List<JsonObject>): List<JsonObject> =
        json.getJsonArray(key)?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: default

    /** The strings of the array under key; elements that are not strings are skipped. */
    fun getStringList(json: JsonObject, key: String, default: List<String>): List<String> =
        json.getJsonArray(key)?.filter { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.map { it.asString } ?: default

    /** Stores the number under key; a null value is stored as a JSON null. */
    fun setLong(json: JsonObject, key: String, value: Long?) = json.addProperty(key, value)

    fun getInt(json: JsonObject, key: String): Int? = json.getInt(key)

    /** The objects of the array under key, or null when there is no array. */
    fun getArray(json: JsonObject, key: String): List<JsonObject>? =
        json.getJsonArray(key)?.filter { it.isJsonObject }?.map { it.asJsonObject }

    /**
     * addNullable and addList make this same extension call with a JsonElement and a Collection,
     * so any change to its conversion reaches them too.
     */
    fun putAny(json: JsonObject, key: String, value: Any?) = json.putAny(key, value)

    /**
     * The only member that starts from text rather than a JsonObject.
     */
    fun parseJsonObjectOrNull(text: String): JsonObject? = text.parseJsonObjectOrNull()

    fun getStringOrNull(json: JsonObject, key: String): String? = json.getString(key)

    /**
     * The same call as the getBoolean overload with a default.
     */
    fun getBooleanOrDefault(json: JsonObject, key: String, default: Boolean): Boolean = json.getBooleanOrDefault(key, default)

    /**
     * Delegates to getNumber, so only a JSON number yields a value: 5 gives 5, while the string
     * "5" and true give null.
     */
    fun getNumberOrNull(json: JsonObject, key: String): Number? = getNumber(json, key)

    fun getJsonObjectOrNull(json: JsonObject, key: String): JsonObject? = json.getJsonObject(key)

    /**
     * Goes to the OrDefault extension, unlike getJsonObject and getJsonObjectOrNull.
     */
    fun getJsonObjectOrDefault(json: JsonObject, key: String, default: JsonObject): JsonObject =
        json.getJsonObjectOrDefault(key, default)

    /** The array's values read as T; elements that do not convert are skipped; default without an array. */
    inline fun <reified T : Any> getListOrDefault(json: JsonObject, key: String, default: List<T>): List<T> =
        json.getJsonArray(key)?.mapNotNull { element ->
            runCatching { Gson().fromJson(element, T::class.javaObjectType) }.getOrNull()
        } ?: default

    /** The map as a JSON object, values converted as putAny converts them. */
    fun mapToJson(map: Map<*, *>): JsonObject = map.toJsonObject()

    /** The object's string values by key; values that are not strings are left out. */
    fun jsonToMap(json: JsonObject): Map<String, String> =
        json.entrySet().mapNotNull { (k, v) -> json.getString(k)?.let { k to it } }.toMap()

    /** Stores the value under key only when the predicate holds. */
    fun addIfActive(json: JsonObject, key: String, value: Any?, predicate: () -> Boolean) = json.putIf(key, value, predicate)

    /** Stores the element under key; a null value leaves the key absent. */
    fun addNullable(json: JsonObject, key: String, value: JsonElement?) = json.putAny(key, value)

    /** Stores the values under key as a JSON array. */
    fun addList(json: JsonObject, key: String, values: Collection<*>) = json.putAny(key, values)

    /** The object's number values by key, as Long; values that are not numbers are left out. */
    fun toMap(json: JsonObject): Map<String, Long> =
        json.toLongMap().mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
}
