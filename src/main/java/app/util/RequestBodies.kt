/*
 * Turns Gson values into okhttp request bodies and JSON arrays. okhttp's String toRequestBody is
 * imported under another name so that it does not clash with the JsonObject extension declared
 * here.
 */
package app.util

import app.sendbird.util.NetworkReceiver
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody as textToRequestBody
import util.serialize

/**
 * The media type is parsed once and shared by every body.
 */
private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

/**
 * The object as the JSON body of a chat REST call.
 */
fun JsonObject.toRequestBody(): RequestBody = serialize(this).textToRequestBody(JSON_MEDIA_TYPE)

/**
 * The items as a JSON array, converted as NetworkReceiver.toJsonArray converts them.
 */
fun Collection<*>.toJsonArray(): JsonArray = NetworkReceiver.toJsonArray(this)
