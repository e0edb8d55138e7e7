// Stand-in for the clinic's servers, for this machine only: JSON helpers of the stub server
// (responses, request bodies, and the plain Kotlin values that graphql-java takes and gives).
package stubserver

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

suspend fun ApplicationCall.respondJson(body: JsonElement, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(body.toString(), ContentType.Application.Json, status)

/** Django REST style error body: {"detail": message}. */
suspend fun ApplicationCall.respondDetail(status: HttpStatusCode, detail: String, code: String? = null) =
    respondJson(
        buildJsonObject {
            put("detail", detail)
            if (code != null) put("code", code)
        },
        status,
    )

/** Django REST style field error: {"field": [message]}. */
suspend fun ApplicationCall.respondFieldError(field: String, message: String) =
    respondJson(buildJsonObject { putJsonArray(field) { add(JsonPrimitive(message)) } }, HttpStatusCode.BadRequest)

/** The request's JSON object, or null (after answering 400) when the body is not one. */
suspend fun ApplicationCall.receiveJsonObject(): JsonObject? {
    val body = runCatching { Json.parseToJsonElement(receiveText()) }.getOrNull()
    if (body is JsonObject) return body
    respondDetail(HttpStatusCode.BadRequest, "JSON parse error.")
    return null
}

fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

fun JsonObject.boolean(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull

/** JSON to the Kotlin values graphql-java expects for variables (maps, lists, numbers, strings). */
fun JsonElement.toPlain(): Any? = when (this) {
    is JsonNull -> null
    is JsonObject -> mapValues { it.value.toPlain() }
    is JsonArray -> map { it.toPlain() }
    is JsonPrimitive -> when {
        isString -> content
        booleanOrNull != null -> booleanOrNull
        longOrNull != null -> longOrNull!!.let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
        else -> doubleOrNull
    }
}

/** graphql-java's result (maps, lists, scalars) back to JSON. */
fun Any?.toJsonElement(): JsonElement = when (this) {
    null -> JsonNull
    is JsonElement -> this
    is Map<*, *> -> buildJsonObject { this@toJsonElement.forEach { (k, v) -> put(k.toString(), v.toJsonElement()) } }
    is Iterable<*> -> buildJsonArray { this@toJsonElement.forEach { add(it.toJsonElement()) } }
    is Array<*> -> asList().toJsonElement()
    is Boolean -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    else -> JsonPrimitive(toString())
}
