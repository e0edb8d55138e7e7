// Stand-in for the chat service, for this machine only: the chat REST API under /v3/ (and under the
// SDK-only /v3/sdk/ prefix, one channel and the client's statistics), at the paths of the app's own
// ApiEndpoint and the requests that name them. Calls carry "Session-Key" (from LOGI or POST
// users/{id}/session_key). Errors answer {"error": true, "code", "message"}.
package stubserver

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.awt.Image
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import javax.imageio.ImageIO

/** Messages a gap check returns at most on each side; a larger gap is reported as huge. */
private const val GAP_LIMIT = 100

fun Route.chatRest(state: State, chat: Chat) {
    route("v3") {
        chatRoutes(state, chat)
        // Under the SDK-only prefix the client asks for a channel and sends its statistics (kept as sent).
        route("sdk") {
            channelRoute(state, chat)
            for (path in listOf("statistics", "notification_statistics")) {
                post(path) {
                    val body = call.receiveText()
                    call.chatRespond(state) {
                        chat.statistics += body
                        val count = (Json.parseToJsonElement(body) as? JsonObject)?.get("log_entries") as? JsonArray
                        println("stub server: ${count?.size ?: 0} chat statistics from the app ($path)")
                        JsonObject(emptyMap())
                    }
                }
            }
        }
    }
}

private fun Route.channelRoute(state: State, chat: Chat) {
    get("group_channels/{url}") {
        call.chatRespond(state) {
            val user = chat.sessionOf(call.sessionKey()).userId
            chat.channelJson(memberChannel(chat, call.parameters["url"], user), user)
        }
    }
}

private fun Route.chatRoutes(state: State, chat: Chat) {
    channelRoute(state, chat)
    route("group_channels/{url}") {
        get("messages") {
            call.chatRespond(state) {
                val user = chat.sessionOf(call.sessionKey()).userId
                val channel = memberChannel(chat, call.parameters["url"], user)
                buildJsonObject { put("messages", JsonArray(listMessages(channel, call.request.queryParameters).map { chat.messageJson(it, channel) })) }
            }
        }
        post("messages") {
            val body = runCatching { Json.parseToJsonElement(call.receiveText()) as JsonObject }.getOrNull()
            call.chatRespond(state) {
                if (body == null) throw ChatError(400, 400104, "The body is not a JSON object.")
                chat.postMessage(call.parameters["url"].orEmpty(), body, chat.sessionOf(call.sessionKey()).userId, null)
            }
        }
        get("messages/changelogs") {
            call.chatRespond(state) {
                val user = chat.sessionOf(call.sessionKey()).userId
                val channel = memberChannel(chat, call.parameters["url"], user)
                val since = changeTs(call.request.queryParameters)
                // Only edits and deletions count as changes (a new message is no change).
                val updated = channel.messages.filter { it.updatedAt > since }.sortedBy { it.updatedAt }
                val deleted = channel.deleted.filter { it.second > since }
                buildJsonObject {
                    put("updated", JsonArray(updated.map { chat.messageJson(it, channel) }))
                    putJsonArray("deleted") { deleted.forEach { (id, at) -> addJsonObject { put("message_id", id); put("deleted_at", at) } } }
                    // Every edit and deletion since the start time goes out in this one answer, so
                    // has_more is always false here. The field exists so that a service paging its
                    // changelog can tell the client to ask again with next.
                    put("has_more", false)
                    put("next", (updated.map { it.updatedAt }.plus(deleted.map { it.second }).maxOrNull() ?: maxOf(since, state.now().toEpochMilli())).toString())
                }
            }
        }
        get("messages_gap") {
            call.chatRespond(state) {
                val user = chat.sessionOf(call.sessionKey()).userId
                val channel = memberChannel(chat, call.parameters["url"], user)
                messageGap(chat, channel, call.request.queryParameters)
            }
        }
        get("polls/changelogs") {
            call.chatRespond(state) {
                val user = chat.sessionOf(call.sessionKey()).userId
                memberChannel(chat, call.parameters["url"], user)
                val since = changeTs(call.request.queryParameters)
                // No polls are ever made in the channel.
                buildJsonObject {
                    putJsonArray("updated") {}
                    putJsonArray("deleted") {}
                    put("has_more", false)
                    put("next", maxOf(since, state.now().toEpochMilli()).toString())
                }
            }
        }
        get("mute/{user_id}") {
            call.chatRespond(state) {
                val user = chat.sessionOf(call.sessionKey()).userId
                val channel = memberChannel(chat, call.parameters["url"], user)
                val muted = channel.member(call.parameters["user_id"])?.muted ?: false
                buildJsonObject {
                    put("is_muted", muted)
                    put("description", "")
                    put("start_at", if (muted) 0 else -1)
                    put("end_at", -1)
                    put("remaining_duration", -1)
                }
            }
        }
    }

    route("users/{id}") {
        get("my_group_channels") {
            call.chatRespond(state) {
                val user = ownUser(chat, call)
                val q = call.request.queryParameters
                val urls = q["channel_urls"]?.split(',')?.filter { it.isNotEmpty() }
                val customTypes = q["custom_types"]?.split(',')
                var list = chat.channels.values.filter { it.member(user) != null }
                    .filter { urls == null || it.url in urls }
                    .filter { customTypes == null || it.customType in customTypes }
                    .filter { q["show_empty"] == "true" || it.messages.isNotEmpty() }
                list = if (q["order"] == "chronological") list.sortedBy { it.createdAt }
                else list.sortedByDescending { it.messages.lastOrNull()?.createdAt ?: it.createdAt }
                // The page token is the offset of the next page.
                val offset = q["token"]?.toIntOrNull() ?: 0
                val limit = (q["limit"]?.toIntOrNull() ?: 20).coerceIn(1, 100)
                val page = list.drop(offset).take(limit)
                buildJsonObject {
                    put("channels", JsonArray(page.map { chat.channelJson(it, user) }))
                    put("next", if (offset + limit < list.size) (offset + limit).toString() else "")
                    put("ts", state.now().toEpochMilli())
                }
            }
        }
        get("my_group_channels/changelogs") {
            call.chatRespond(state) {
                val user = ownUser(chat, call)
                val since = changeTs(call.request.queryParameters)
                val customTypes = call.request.queryParameters["custom_types"]?.split(',')
                val changed = chat.channels.values
                    .filter { it.member(user) != null && it.changedAt > since }
                    .filter { customTypes == null || it.customType in customTypes }
                    .sortedBy { it.changedAt }
                val now = state.now().toEpochMilli()
                buildJsonObject {
                    put("updated", JsonArray(changed.map { chat.channelJson(it, user) }))
                    // This stub never reports a deleted channel: the list is always empty,
                    // although the answer format has room for channels that went away.
                    putJsonArray("deleted") {}
                    // As with the message changelog, every changed channel is sent at once, so
                    // has_more is always false and next only moves the start time forward.
                    put("has_more", false)
                    put("next", maxOf(now, changed.maxOfOrNull { it.changedAt } ?: since).toString())
                    put("ts", now)
                }
            }
        }
        post("session_key") {
            val body = runCatching { Json.parseToJsonElement(call.receiveText()) as JsonObject }.getOrNull()
            call.chatRespond(state) {
                val services = (body?.get("services") as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()
                val session = chat.newSession(
                    call.request.header("App-Id"),
                    call.parameters["id"],
                    call.request.header("Access-Token"),
                    services,
                )
                buildJsonObject {
                    put("key", session.key)
                    putJsonArray("services") { session.services.forEach { add(JsonPrimitive(it)) } }
                }
            }
        }
        post("push/{type}") {
            val body = runCatching { Json.parseToJsonElement(call.receiveText()) as JsonObject }.getOrNull()
            call.chatRespond(state) {
                val user = ownUser(chat, call)
                val type = call.parameters["type"].orEmpty().lowercase()
                val token = body?.string("${type}_reg_token") ?: body?.string("gcm_reg_token") ?: body?.string("token")
                if (token.isNullOrEmpty()) throw ChatError(400, 400110, "The push token is required.")
                chat.pushTokens.getOrPut(user) { linkedSetOf() } += token
                println("stub server: push token of $user (${type.uppercase()}): $token")
                buildJsonObject {
                    put("token", token)
                    put("type", type.uppercase())
                }
            }
        }
    }

    post("storage/file") {
        val boundary = multipartBoundary(call.request.header(HttpHeaders.ContentType))
        val parts = boundary?.let { parseMultipart(call.receive<ByteArray>(), it) }.orEmpty()
        call.chatRespond(state) {
            val user = chat.sessionOf(call.sessionKey()).userId
            val file = parts.firstOrNull { it.name == "file" } ?: throw ChatError(400, 400110, "No file was sent.")
            parts.firstOrNull { it.name == "channel_url" }?.let { memberChannel(chat, String(it.body, Charsets.UTF_8), user) }
            // The app sends the file name URL-encoded.
            val name = URLDecoder.decode(file.filename ?: "file", "UTF-8").substringAfterLast('/')
            val type = file.contentType?.substringBefore(';')?.trim() ?: "application/octet-stream"
            val stored = storeFile(name, type, file.body)
            val sizes = parts.filter { it.name?.startsWith("thumbnail") == true }
                .mapNotNull { p -> String(p.body).split(',').mapNotNull { it.trim().toIntOrNull() }.takeIf { it.size == 2 } }
            buildJsonObject {
                put("url", state.publicUrl("files/$stored"))
                put("name", name)
                put("file_name", name)
                put("type", type)
                put("file_type", type)
                put("size", file.body.size)
                put("file_size", file.body.size)
                put("require_auth", false)
                put("thumbnails", buildJsonArray { sizes.forEach { (w, h) -> thumbnail(name, file.body, w, h)?.let { add(it) } } })
            }
        }
    }
}

/**
 * Runs [block] under the server's lock and answers its JSON, or the chat error it threw. The
 * request body is read before, outside the lock.
 */
private suspend fun ApplicationCall.chatRespond(state: State, block: State.() -> JsonElement) {
    val result = try {
        state.locked(block)
    } catch (e: ChatError) {
        return respondJson(e.toJson(), HttpStatusCode.fromValue(e.status))
    }
    respondJson(result)
}

private fun ApplicationCall.sessionKey(): String? = request.header("Session-Key")

private fun memberChannel(chat: Chat, url: String?, user: String): ChatChannel {
    val channel = chat.channels[url] ?: throw ChatError(400, 400201, "Channel not found.")
    if (channel.member(user) == null) throw ChatError(403, 400108, "Not a member of the channel.")
    return channel
}

private fun ownUser(chat: Chat, call: ApplicationCall): String {
    val user = chat.sessionOf(call.sessionKey()).userId
    if (user != call.parameters["id"]) throw ChatError(403, 400108, "Not authorized for another user.")
    return user
}

/** The time a changelog starts from: change_ts, or the token a previous answer gave as "next". */
private fun changeTs(q: Parameters): Long =
    q["change_ts"]?.toLongOrNull() ?: q["token"]?.let { it.toLongOrNull() ?: throw ChatError(400, 400111, "Invalid token.") }
        ?: throw ChatError(400, 400111, "Invalid token and ts.")

/** The messages around an anchor (message_ts or message_id; none means the newest), oldest first unless reverse. */
private fun listMessages(channel: ChatChannel, q: Parameters): List<ChatMessage> {
    val all = channel.messages.filter { matches(it, q) }
    val anchorId = q["message_id"]?.toLongOrNull()
    val anchorTs = anchorId?.let { id -> channel.messages.firstOrNull { it.id == id }?.createdAt ?: throw ChatError(400, 400201, "Message not found.") }
        ?: q["message_ts"]?.toLongOrNull() ?: Long.MAX_VALUE
    val include = q["include"] == "true"
    val prevLimit = (q["prev_limit"]?.toIntOrNull() ?: 0).coerceIn(0, 200)
    val nextLimit = (q["next_limit"]?.toIntOrNull() ?: 0).coerceIn(0, 200)
    val prev = all.filter { it.createdAt < anchorTs || (include && it.createdAt == anchorTs) }.takeLast(prevLimit)
    val next = all.filter { it.createdAt > anchorTs || (include && it.createdAt == anchorTs) }.take(nextLimit)
    val result = (prev + next).distinctBy { it.id }.sortedBy { it.createdAt }
    return if (q["reverse"] == "true") result.reversed() else result
}

/** The list filters of the message requests: type, custom types, senders, replies. */
private fun matches(m: ChatMessage, q: Parameters): Boolean {
    q["message_type"]?.takeIf { it.isNotEmpty() }?.let { if (!m.type.equals(it, true)) return false }
    q["custom_types"]?.takeIf { it != "*" }?.let { if (m.customType !in it.split(',')) return false }
    (q["sender_ids"] ?: q["sender_user_id"])?.let { if (m.senderId !in it.split(',')) return false }
    val parent = q["parent_message_id"]?.toLongOrNull()
    if (parent != null && parent > 0) return m.parentMessageId == parent
    if (q["include_reply_type"].equals("none", true) && m.parentMessageId > 0) return false
    return true
}

/**
 * The gap check: the server's messages inside the client's two cached ranges, so the client can
 * fill what it missed. Too many missing messages make a huge gap, which the client reloads.
 */
private fun messageGap(chat: Chat, channel: ChatChannel, q: Parameters): JsonObject {
    fun range(start: String, end: String): List<ChatMessage> {
        val from = q[start]?.toLongOrNull() ?: Long.MAX_VALUE
        val to = q[end]?.toLongOrNull() ?: Long.MIN_VALUE
        return channel.messages.filter { it.createdAt in from..to && matches(it, q) }
    }
    val prevAll = range("prev_start_ts", "prev_end_ts")
    val nextAll = range("next_start_ts", "next_end_ts")
    val missing = (prevAll.size - (q["prev_cache_count"]?.toIntOrNull() ?: 0)) +
        (nextAll.size - (q["next_cache_count"]?.toIntOrNull() ?: 0))
    if (missing > 3 * GAP_LIMIT) return buildJsonObject { put("is_huge_gap", true) }
    val prev = prevAll.takeLast(GAP_LIMIT)
    val next = nextAll.take(GAP_LIMIT)
    val checking = q["checking_continuous_messages"] == "true"
    val reverse = q["reverse"] == "true"
    return buildJsonObject {
        put("is_huge_gap", false)
        put("prev_messages", JsonArray((if (reverse) prev.reversed() else prev).map { chat.messageJson(it, channel) }))
        put("prev_hasmore", prevAll.size > prev.size)
        put("next_messages", JsonArray((if (reverse) next.reversed() else next).map { chat.messageJson(it, channel) }))
        put("next_hasmore", nextAll.size > next.size)
        put("is_continuous_prev_messages", checking && prevAll.size == prev.size)
        put("is_continuous_next_messages", checking && nextAll.size == next.size)
    }
}

private fun State.storeFile(name: String, type: String, bytes: ByteArray): String {
    val stored = "${newId().take(8)}-${name.replace(Regex("[^A-Za-z0-9._-]"), "_")}"
    files[stored] = StoredFile(stored, type, bytes)
    return stored
}

/** A thumbnail of an image that fits in [maxWidth]x[maxHeight], stored and described; null for other files. */
private fun State.thumbnail(name: String, bytes: ByteArray, maxWidth: Int, maxHeight: Int): JsonObject? {
    val image = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: return null
    val scale = minOf(1.0, maxWidth.toDouble() / image.width, maxHeight.toDouble() / image.height)
    val w = maxOf(1, (image.width * scale).toInt())
    val h = maxOf(1, (image.height * scale).toInt())
    val scaled = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    scaled.createGraphics().apply {
        drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null)
        dispose()
    }
    val out = ByteArrayOutputStream()
    ImageIO.write(scaled, "jpg", out)
    val stored = storeFile("thumb-${maxWidth}x$maxHeight-${name.substringBeforeLast('.')}.jpg", ContentType.Image.JPEG.toString(), out.toByteArray())
    return buildJsonObject {
        put("url", publicUrl("files/$stored"))
        put("width", maxWidth)
        put("height", maxHeight)
        put("real_width", w)
        put("real_height", h)
        put("type", "image/jpeg")
    }
}
