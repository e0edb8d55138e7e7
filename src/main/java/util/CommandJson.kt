package util

import app.auth2.GsonHolder
import com.google.gson.JsonObject
import java.util.UUID

/**
 * A new request id for a command that waits for its answer; ids never repeat.
 */
fun newRequestId(): String = UUID.randomUUID().toString()

/**
 * The object as compact JSON text, written by the shared Gson instance.
 */
fun serialize(json: JsonObject): String = GsonHolder.gson.toJson(json)
