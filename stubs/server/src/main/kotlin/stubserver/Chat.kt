// Stand-in for the chat service, for this machine only: the chat side of the stub server. It holds
// chat users, group channels, their members, messages and read/delivery receipts, session keys and
// the open WebSocket connections, seeded from the "chat" part of seed.json and the patients'
// identifiers (chat user id and support channel URL). Every change runs under the server's one lock
// (State.locked) and is pushed at once, as "TYPE{json}\n" frames, to the members' open sockets.
// Tests and the start harness answer the user with [Chat.postAsAgent], which runs the same code as
// POST /v3/group_channels/{url}/messages.
package stubserver

import kotlinx.coroutines.channels.Channel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.security.SecureRandom
import java.time.Duration
import java.util.UUID

class ChatUser(val id: String, var nickname: String, var profileUrl: String = "")

class ChatMember(val userId: String, val role: String, val joinedAt: Long, var readTs: Long = 0, var deliveredTs: Long = 0) {
    var muted: Boolean = false
}

class ChatFile(val url: String, val name: String, val type: String, val size: Long, val requireAuth: Boolean)

class ChatMessage(
    val id: Long,
    val channelUrl: String,
    /** MESG, FILE or ADMM. */
    val type: String,
    val senderId: String?,
    var text: String,
    val data: String,
    val customType: String,
    val createdAt: Long,
    val requestId: String,
    val parentMessageId: Long = 0,
    val mentionType: String = "users",
    val mentionedUserIds: List<String> = emptyList(),
    val files: List<ChatFile> = emptyList(),
    val thumbnails: JsonArray = JsonArray(emptyList()),
) {
    var updatedAt: Long = 0
}

class ChatChannel(
    val url: String,
    var name: String,
    val customType: String,
    val createdAt: Long,
    val createdBy: String?,
) {
    val members = mutableListOf<ChatMember>()
    val messages = mutableListOf<ChatMessage>()

    /** The ids of deleted messages, with when they were deleted; the change logs list them. */
    val deleted = mutableListOf<Pair<Long, Long>>()

    /** Last change of anything a channel JSON shows; the channel changelogs go by it. */
    var changedAt: Long = createdAt

    fun member(userId: String?): ChatMember? = members.firstOrNull { it.userId == userId }
}

class ChatSession(val key: String, val userId: String, val appId: String, val services: List<String>)

/** One open chat socket; frames queued here are written out by the socket's own coroutine. */
class ChatConnection(val id: String, val userId: String, val appId: String, var sessionKey: String) {
    internal val queue = Channel<String>(Channel.UNLIMITED)

    fun send(type: String, body: JsonObject) {
        queue.trySend("$type$body\n")
    }
}

/** A chat failure as the client reads it: HTTP status for REST, code and message for both. */
class ChatError(val status: Int, val code: Int, override val message: String) : Exception(message) {
    fun toJson(): JsonObject = buildJsonObject {
        put("error", true)
        put("code", code)
        put("message", message)
    }
}

class Chat(private val state: State, seedText: String) {
    /** App id to the access token that a user of that app connects with (the app's "fingerprint"). */
    val accessTokens: Map<String, String>

    /** The support agent who answers in every support channel. */
    val agentId: String

    val users = linkedMapOf<String, ChatUser>()
    val channels = linkedMapOf<String, ChatChannel>()
    val sessions = mutableMapOf<String, ChatSession>()
    val connections = mutableListOf<ChatConnection>()
    val pushTokens = mutableMapOf<String, MutableSet<String>>()

    /** The statistics the clients uploaded, each request's body as sent. */
    val statistics = mutableListOf<String>()

    /** While set, the service is unreachable: new sockets are closed before their login. */
    var down = false

    /** Runs as a socket asks to open, before the server answers it (a test moves the client's clock there). */
    @Volatile var opening: () -> Unit = {}

    private var lastMessageId = 0L
    private var lastTs = 0L
    private val random = SecureRandom()

    init {
        val chat = Json.parseToJsonElement(seedText).jsonObject.getValue("chat").jsonObject
        accessTokens = chat.getValue("apps").jsonArray.associate {
            it.jsonObject.string("appId")!! to it.jsonObject.string("accessToken")!!
        }
        val agent = chat.getValue("agent").jsonObject
        agentId = agent.string("userId")!!
        users[agentId] = ChatUser(agentId, agent.string("nickname")!!, agent.string("profileUrl").orEmpty())
        val channelName = chat.string("channelName")!!
        val channelCustomType = chat.string("channelCustomType").orEmpty()
        val start = state.now()
        // One support channel per patient, named by the patient's identifiers: the patient and
        // the agent are its members, the agent as operator.
        for (patient in state.patients) {
            val nickname = listOfNotNull(patient.profile["first_name"], patient.profile["last_name"]).joinToString(" ")
            users[patient.sendbirdUserId] = ChatUser(patient.sendbirdUserId, nickname)
            val createdAt = start.minus(Duration.ofDays(30)).toEpochMilli()
            channels[patient.sendbirdChannel] = ChatChannel(patient.sendbirdChannel, channelName, channelCustomType, createdAt, agentId).apply {
                members += ChatMember(agentId, "operator", createdAt)
                members += ChatMember(patient.sendbirdUserId, "none", createdAt)
            }
        }
        chat["messages"]?.jsonArray?.forEach {
            val o = it.jsonObject
            val channel = channels.getValue(o.string("channel")!!)
            val from = if (o.string("from") == "agent") agentId else o.string("from")!!
            val ts = start.minus(Duration.ofMinutes(o.getValue("minutesAgo").jsonPrimitive.int.toLong())).toEpochMilli()
            channel.messages += ChatMessage(++lastMessageId, channel.url, "MESG", from, o.string("text")!!, "", "", ts, "")
            channel.changedAt = maxOf(channel.changedAt, ts)
            // The sender has read and got its own message.
            channel.member(from)?.let { m -> m.readTs = ts; m.deliveredTs = ts }
            lastTs = maxOf(lastTs, ts)
        }
    }

    // ---- the agent's side (tests and the start harness) ----

    /** Posts [text] as the support agent; returns the stored message's id. */
    fun postAsAgent(channelUrl: String, text: String, customType: String = ""): Long =
        state.locked {
            postMessage(
                channelUrl,
                buildJsonObject {
                    put("message_type", "MESG")
                    put("user_id", agentId)
                    put("message", text)
                    put("custom_type", customType)
                },
                null,
                null,
            )
        }.getValue("message_id").jsonPrimitive.longOrNull!!

    /** The agent edits the text of a message: members get MEDI, and the change logs list it. */
    fun editAsAgent(channelUrl: String, messageId: Long, text: String) {
        // Edits come only from the agent's side here, and so do deletions in deleteAsAgent. The
        // chat service also lets users update and delete their own messages, but this server has
        // no command for that.
        state.locked {
            val channel = channels.getValue(channelUrl)
            val message = channel.messages.first { it.id == messageId }
            message.text = text
            message.updatedAt = stamp()
            sendToMembers(channel, "MEDI", messageJson(message, channel))
        }
    }

    /** The agent deletes a message: members get DELM, and the change logs list its id. */
    fun deleteAsAgent(channelUrl: String, messageId: Long) {
        state.locked {
            val channel = channels.getValue(channelUrl)
            channel.messages.removeAll { it.id == messageId }
            channel.deleted += messageId to stamp()
            sendToMembers(channel, "DELM", buildJsonObject {
                put("channel_url", channelUrl)
                put("channel_type", "group")
                put("msg_id", messageId)
            })
        }
    }

    /** Ends every session of [userId]: its sockets get EXPR and its keys stop working. */
    fun expireSessions(userId: String) {
        state.locked {
            sessions.values.removeAll { it.userId == userId }
            connections.filter { it.userId == userId }.forEach {
                it.send("EXPR", buildJsonObject {
                    put("expires_in", 0)
                    put("reason", 400309)
                })
            }
        }
    }

    /** Drops every open socket of [userId], as a failing network would; its session stays valid. */
    fun dropConnections(userId: String) {
        state.locked { connections.filter { it.userId == userId }.forEach { closeConnection(it) } }
    }

    /** The stored messages of a channel, oldest first (call under State.locked). */
    fun messagesOf(channelUrl: String): List<ChatMessage> = channels[channelUrl]?.messages.orEmpty()

    // ---- sessions ----

    /** Checks a login (access token for [appId], or a session key) and opens a connection. */
    fun openConnection(appId: String?, userId: String?, accessToken: String?, key: String?): ChatConnection {
        val session = if (!key.isNullOrEmpty()) {
            sessions[key] ?: throw ChatError(401, 400309, "Session key expired.")
        } else {
            newSession(appId, userId, accessToken, listOf("chat"))
        }
        val connection = ChatConnection(UUID.randomUUID().toString(), session.userId, session.appId, session.key)
        connections += connection
        connection.send("LOGI", loginJson(session, null))
        deliverPending(session.userId)
        return connection
    }

    fun closeConnection(connection: ChatConnection) {
        connections.remove(connection)
        connection.queue.close()
    }

    /** A new session key for a user that shows the access token of its app. */
    fun newSession(appId: String?, userId: String?, accessToken: String?, services: List<String>): ChatSession {
        val expected = accessTokens[appId] ?: throw ChatError(400, 400100, "Unknown application id.")
        if (userId.isNullOrEmpty() || userId !in users) throw ChatError(400, 400301, "User not found.")
        // One access token per app lets in every user of that app here, whereas the chat service
        // issues access and session tokens per user.
        if (accessToken != expected) throw ChatError(401, 400302, "Invalid access token.")
        val session = ChatSession(randomKey(), userId, appId!!, services.ifEmpty { listOf("chat") })
        sessions[session.key] = session
        return session
    }

    fun sessionOf(key: String?): ChatSession =
        key?.let { sessions[it] }?.takeIf { it.userId in users } ?: throw ChatError(401, 400309, "Session key expired.")

    // ---- socket commands ----

    /** Handles one frame from [connection]. */
    fun receive(connection: ChatConnection, frame: String) {
        val type = frame.take(4)
        val body = runCatching { Json.parseToJsonElement(frame.drop(4)).jsonObject }.getOrElse { JsonObject(emptyMap()) }
        val reqId = body.string("req_id").orEmpty()
        try {
            // Only PING, LOGI, MESG, FILE and READ are served. Any other command, such as the
            // service's typing indicators, does nothing here, and it gets an EROR answer only when
            // it carries a req_id.
            when (type) {
                "PING" -> connection.send("PONG", buildJsonObject {
                    body["id"]?.let { put("id", it) }
                    put("ts", state.now().toEpochMilli())
                })
                "LOGI" -> {
                    // A session refresh over the open socket: the token is the app's access token.
                    // A refusal is a LOGI error too, as the refresher reads it.
                    val session = try {
                        newSession(connection.appId, connection.userId, body.string("token"), listOf("chat"))
                    } catch (e: ChatError) {
                        return connection.send("LOGI", JsonObject(e.toJson() + ("req_id" to JsonPrimitive(reqId))))
                    }
                    connection.sessionKey = session.key
                    connection.send("LOGI", loginJson(session, reqId))
                }
                "MESG", "FILE" -> {
                    val sessionUser = sessionOf(connection.sessionKey).userId
                    val request = JsonObject(body + ("message_type" to JsonPrimitive(if (type == "MESG") "MESG" else "FILE")))
                    postMessage(body.string("channel_url").orEmpty(), request, sessionUser, connection)
                }
                "READ" -> markRead(body.string("channel_url").orEmpty(), sessionOf(connection.sessionKey).userId, connection, reqId)
                else -> if (reqId.isNotEmpty()) throw ChatError(400, 400100, "Command $type is not supported.")
            }
        } catch (e: ChatError) {
            connection.send("EROR", JsonObject(e.toJson() + ("req_id" to JsonPrimitive(reqId))))
        }
    }

    // ---- the work shared by the socket and REST ----

    /**
     * Stores a message sent to [channelUrl] and delivers it. [body] is the REST request body
     * (message_type, user_id, message, data, custom_type, file fields) or a MESG/FILE frame's body.
     * [sessionUser] is the signed-in sender, or null for the agent's side (which names user_id).
     * The sending socket, if any, gets the message with its req_id as the ack. Returns the message
     * JSON (with req_id) as the REST call answers it.
     */
    fun postMessage(channelUrl: String, body: JsonObject, sessionUser: String?, from: ChatConnection?): JsonObject {
        val channel = channels[channelUrl] ?: throw ChatError(400, 400201, "Channel not found.")
        val senderId = body.string("user_id")?.takeIf { it.isNotEmpty() } ?: sessionUser
            ?: throw ChatError(400, 400110, "user_id is required.")
        if (sessionUser != null && senderId != sessionUser) throw ChatError(403, 400108, "Not authorized to send as another user.")
        val member = channel.member(senderId) ?: throw ChatError(403, 900020, "The user is not a member of the channel.")
        if (member.muted) throw ChatError(403, 900041, "The user is muted in this channel.")
        val type = when (body.string("message_type")?.uppercase()) {
            null, "", "MESG", "USER" -> "MESG"
            "FILE" -> "FILE"
            "ADMM", "ADMIN" -> "ADMM"
            else -> throw ChatError(400, 400111, "Unknown message_type.")
        }
        val files = if (type == "FILE") filesOf(body) else emptyList()
        if (type == "FILE" && files.isEmpty()) throw ChatError(400, 400110, "url is required.")
        val reqId = body.string("req_id").orEmpty()
        val ts = stamp()
        val message = ChatMessage(
            id = ++lastMessageId,
            channelUrl = channel.url,
            type = type,
            senderId = if (type == "ADMM") null else senderId,
            text = body.string("message").orEmpty(),
            data = body.string("data") ?: body.string("custom").orEmpty(),
            customType = body.string("custom_type").orEmpty(),
            createdAt = ts,
            requestId = reqId,
            parentMessageId = body.long("parent_message_id") ?: 0,
            mentionType = body.string("mention_type") ?: "users",
            mentionedUserIds = (body["mentioned_user_ids"] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty(),
            files = files,
            thumbnails = body["thumbnails"] as? JsonArray ?: JsonArray(emptyList()),
        )
        channel.messages += message
        channel.changedAt = ts
        // Sending a message marks the channel read for the sender.
        member.readTs = ts
        member.deliveredTs = ts
        val json = messageJson(message, channel)
        for (connection in connections) {
            val recipient = channel.member(connection.userId) ?: continue
            val frame = if (connection === from) JsonObject(json + ("req_id" to JsonPrimitive(reqId))) else json
            connection.send(type, JsonObject(frame + ("unread_cnt" to unreadCountJson(recipient.userId))))
        }
        // A member with an open socket has the message now.
        channel.members.filter { m -> m.userId != senderId && connections.any { it.userId == m.userId } }
            .forEach { markDelivered(channel, it.userId, ts) }
        return JsonObject(json + ("req_id" to JsonPrimitive(reqId)))
    }

    /** [userId] has read the channel up to now: the reader's socket gets the ack, members the receipt. */
    fun markRead(channelUrl: String, userId: String, from: ChatConnection?, reqId: String?) {
        val channel = channels[channelUrl] ?: throw ChatError(400, 400201, "Channel not found.")
        val member = channel.member(userId) ?: throw ChatError(403, 900020, "The user is not a member of the channel.")
        val ts = stamp()
        member.readTs = ts
        channel.changedAt = ts
        println("stub server: $userId read ${channel.url} up to ${channel.messages.lastOrNull()?.let { "message ${it.id} \"${it.text}\"" } ?: "its start"}")
        // What is read has been delivered.
        channel.messages.lastOrNull()?.let { markDelivered(channel, userId, it.createdAt) }
        val receipt = buildJsonObject {
            put("channel_url", channel.url)
            put("channel_type", "group")
            put("user", userJson(userId, channel))
            put("ts", ts)
        }
        for (connection in connections) {
            if (channel.member(connection.userId) == null) continue
            var frame = JsonObject(receipt + ("unread_cnt" to unreadCountJson(connection.userId)))
            if (connection === from && reqId != null) frame = JsonObject(frame + ("req_id" to JsonPrimitive(reqId)))
            connection.send("READ", frame)
        }
    }

    private fun markDelivered(channel: ChatChannel, userId: String, ts: Long) {
        val member = channel.member(userId) ?: return
        if (member.deliveredTs >= ts) return
        member.deliveredTs = ts
        channel.changedAt = stamp()
        sendToMembers(channel, "DLVR", buildJsonObject {
            put("channel_url", channel.url)
            put("channel_type", "group")
            putJsonObject("updated") { put(userId, ts) }
        }, except = userId)
    }

    /** On login, everything sent to the user so far counts as delivered. */
    private fun deliverPending(userId: String) {
        channels.values.filter { it.member(userId) != null }.forEach { channel ->
            channel.messages.lastOrNull()?.let { markDelivered(channel, userId, it.createdAt) }
        }
    }

    private fun sendToMembers(channel: ChatChannel, type: String, body: JsonObject, except: String? = null) {
        connections.filter { it.userId != except && channel.member(it.userId) != null }.forEach { it.send(type, body) }
    }

    /** The file of a FILE frame or REST body: top-level fields, or the first entries of "files". */
    private fun filesOf(body: JsonObject): List<ChatFile> {
        val entries = (body["files"] as? JsonArray)?.mapNotNull { it as? JsonObject }?.takeIf { it.isNotEmpty() } ?: listOf(body)
        return entries.mapNotNull { f ->
            val url = f.string("url") ?: f.string("file_url") ?: return@mapNotNull null
            ChatFile(
                url = url,
                name = f.string("name") ?: f.string("file_name") ?: url.substringAfterLast('/'),
                type = f.string("type") ?: f.string("file_type") ?: "application/octet-stream",
                size = f.long("size") ?: f.long("file_size") ?: 0,
                requireAuth = f.boolean("require_auth") ?: false,
            )
        }
    }

    // ---- JSON as the client reads it ----

    private fun loginJson(session: ChatSession, reqId: String?): JsonObject = buildJsonObject {
        userFields(session.userId)
        put("key", session.key)
        put("ekey", randomKey())
        putJsonArray("services") { session.services.forEach { add(JsonPrimitive(it)) } }
        put("ping_interval", 15)
        put("pong_timeout", 5)
        put("login_timeout", 10)
        put("bc_duration", 0)
        // The client may upload its request and connection statistics, each as soon as it has one.
        putJsonArray("application_attributes") { add(JsonPrimitive("allow_sdk_request_log_publish")) }
        put("allow_sdk_log_ingestion", true)
        putJsonObject("log_publish_config") {
            putJsonObject("default") { put("min_stat_count", 1); put("min_interval", 0); put("request_delay_range", 0) }
        }
        put("request_dedup_interval_ms", 0)
        put("device_token_last_deleted_at", 0)
        put("ts", state.now().toEpochMilli())
        put("unread_cnt", unreadCountJson(session.userId))
        if (reqId != null) put("req_id", reqId)
    }

    /**
     * A user's fields. The keys are written in both spellings the client's parsers accept
     * (user_id/guest_id, nickname/name, profile_url/image).
     */
    private fun JsonObjectBuilder.userFields(userId: String) {
        val user = users[userId]
        put("user_id", userId)
        put("guest_id", userId)
        put("nickname", user?.nickname.orEmpty())
        put("name", user?.nickname.orEmpty())
        put("profile_url", user?.profileUrl.orEmpty())
        put("image", user?.profileUrl.orEmpty())
        // Profile-image auth, activity, last-seen time and user metadata are fixed values here,
        // where the service reports each user's own.
        put("require_auth_for_profile_image", false)
        put("is_active", true)
        put("is_online", connections.any { it.userId == userId })
        put("last_seen_at", 0)
        putJsonObject("metadata") {}
    }

    fun userJson(userId: String, channel: ChatChannel? = null): JsonObject = buildJsonObject {
        userFields(userId)
        channel?.member(userId)?.let { put("role", it.role) }
    }

    private fun memberJson(channel: ChatChannel, member: ChatMember): JsonObject = buildJsonObject {
        userFields(member.userId)
        put("role", member.role)
        put("state", "joined")
        put("is_muted", member.muted)
        // Blocking is never reported here, while the service tracks which users block each other
        // and sets these two flags from that.
        put("is_blocked_by_me", false)
        put("is_blocking_me", false)
    }

    fun messageJson(m: ChatMessage, channel: ChatChannel): JsonObject = buildJsonObject {
        put("type", m.type)
        put("msg_id", m.id)
        put("message_id", m.id)
        put("channel_url", m.channelUrl)
        put("channel_type", "group")
        put("message", m.text)
        put("data", m.data)
        put("custom_type", m.customType)
        put("ts", m.createdAt)
        put("created_at", m.createdAt)
        put("updated_at", m.updatedAt)
        put("request_id", m.requestId)
        if (m.senderId != null) put("user", userJson(m.senderId, channel))
        put("is_op_msg", channel.member(m.senderId)?.role == "operator")
        put("mention_type", m.mentionType)
        putJsonArray("mentioned_users") { m.mentionedUserIds.filter { it in users }.forEach { add(userJson(it)) } }
        put("parent_message_id", m.parentMessageId)
        put("is_reply_to_channel", false)
        put("silent", false)
        // Messages here never expire, and reactions, meta arrays and translations always go out
        // empty. The service fills these from what was added to the message.
        put("message_survival_seconds", -1)
        putJsonArray("reactions") {}
        putJsonArray("sorted_metaarray") {}
        putJsonObject("translations") {}
        if (m.type == "FILE") {
            val f = m.files.first()
            put("file", buildJsonObject {
                put("url", state.publicUrl(f.url))
                put("name", f.name)
                put("type", f.type)
                put("size", f.size)
                put("data", m.data)
            })
            put("require_auth", f.requireAuth)
            put("thumbnails", m.thumbnails)
            if (m.files.size > 1) {
                put("is_multiple_files_message", true)
                putJsonArray("files") {
                    m.files.forEach {
                        add(buildJsonObject {
                            put("url", state.publicUrl(it.url))
                            put("file_name", it.name)
                            put("file_type", it.type)
                            put("file_size", it.size)
                            put("require_auth", it.requireAuth)
                        })
                    }
                }
            }
        }
    }

    /** A group channel as [viewer] sees it (own read state, unread count, role). */
    fun channelJson(channel: ChatChannel, viewer: String): JsonObject = buildJsonObject {
        val me = channel.member(viewer)
        put("channel_url", channel.url)
        put("channel_type", "group")
        put("name", channel.name)
        // Cover, channel data, freeze state and the mention count are fixed here, while the chat
        // service returns what was set on the channel.
        put("cover_url", "")
        put("custom_type", channel.customType)
        put("data", "")
        put("created_at", channel.createdAt / 1000)
        channel.createdBy?.let { put("created_by", userJson(it)) }
        put("is_distinct", true)
        put("is_super", false)
        put("is_broadcast", false)
        put("is_public", false)
        put("is_exclusive", false)
        put("is_discoverable", false)
        put("is_ephemeral", false)
        put("is_access_code_required", false)
        put("freeze", false)
        put("member_count", channel.members.size)
        put("joined_member_count", channel.members.size)
        putJsonArray("members") { channel.members.forEach { add(memberJson(channel, it)) } }
        putJsonArray("operators") { channel.members.filter { it.role == "operator" }.forEach { add(userJson(it.userId)) } }
        putJsonObject("read_receipt") { channel.members.forEach { put(it.userId, it.readTs) } }
        putJsonObject("delivery_receipt") { channel.members.forEach { put(it.userId, it.deliveredTs) } }
        put("last_message", channel.messages.lastOrNull()?.let { messageJson(it, channel) } ?: JsonNull)
        put("unread_message_count", unreadCount(channel, viewer))
        put("unread_mention_count", 0)
        put("my_role", me?.role ?: "none")
        put("member_state", if (me != null) "joined" else "none")
        put("my_member_state", if (me != null) "joined" else "none")
        put("my_last_read", me?.readTs ?: 0)
        put("user_last_read", me?.readTs ?: 0)
        put("joined_ts", (me?.joinedAt ?: 0) / 1000)
        put("invited_at", me?.joinedAt ?: 0)
        put("ts_message_offset", 0)
        put("is_hidden", false)
        put("hidden_state", "unhidden")
        put("my_push_trigger_option", "default")
        put("my_count_preference", "all")
        put("is_muted", me?.muted ?: false)
        put("message_survival_seconds", -1)
    }

    fun unreadCount(channel: ChatChannel, userId: String): Int {
        val readTs = channel.member(userId)?.readTs ?: return 0
        return channel.messages.count { it.senderId != userId && it.createdAt > readTs }
    }

    private fun unreadCountJson(userId: String): JsonObject = buildJsonObject {
        put("all", channels.values.sumOf { unreadCount(it, userId) })
        put("ts", state.now().toEpochMilli())
    }

    /** A millisecond time stamp that never repeats or goes back, so messages keep their order. */
    fun stamp(): Long {
        lastTs = maxOf(state.now().toEpochMilli(), lastTs + 1)
        return lastTs
    }

    private fun randomKey(): String = ByteArray(20).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
}

fun JsonObject.long(key: String): Long? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.let {
    it.longOrNull ?: it.content.toLongOrNull()
}
