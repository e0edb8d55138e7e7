/*
 * Models a file message, built either from stored or server JSON or, for a message not yet sent,
 * from FileMessageCreateParams. The name, URL, size and MIME type getters resolve each value in
 * the same order: the create params first, then scheduled file params from scheduledInfo, then the
 * fields parsed from JSON. toJson writes these resolved values under a nested "file" object,
 * together with thumbnails and the params, and the JSON constructor reads that same shape back.
 * copy relies on this round trip.
 */
package app.message

import app.channel.sync.ChannelEventProcessor
import app.groupchannel.BaseChannel
import app.groupchannel.MessageType
import app.serializer.GsonProvider as GsonHolder
import app.session2.SessionState
import util.newRequestId
import app.sendbird.util.putAny as addIfNotNull
import app.sendbird.util.getBooleanOrDefault as getBoolean
import app.sendbird.util.getBoolean as getBooleanOrNull
import app.sendbird.util.getIntOrDefault as getInt
import app.sendbird.util.getJsonArrayOrDefault as getJsonArray
import app.sendbird.util.getJsonObject as getJsonObjectOrNull
import app.sendbird.util.getStringOrDefault as getString
import app.sendbird.util.NetworkReceiver.toJsonArray
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sendbird.android.internal.message.UploadableFileUrlInfo
import com.sendbird.android.params.FileMessageCreateParams
import com.sendbird.android.params.ScheduledFileMessageCreateParams
import com.sendbird.android.user.Sender

class FileMessage : AbstractMessage {
    private val fileUrl: String
    private val requireAuth: Boolean
    private val fileName: String
    private val fileSize: Int
    private val mimeType: String
    /**
     * Parsed from the JSON "thumbnails" array; the params constructor leaves this empty.
     */
    private val thumbnails: List<FileThumbnail>
    /**
     * Set only by the params constructor; when non-null, getThumbnails returns it instead of
     * thumbnails.
     */
    private val thumbnailSizes: List<FileThumbnail>?
    private var createParams: FileMessageCreateParams? = null
    private var message: String = ""

    override fun copy(): FileMessage {
        val extraData = extraData
        // The copy is rebuilt from this message's JSON, then the source's extraData entries are
        // added to it.
        return FileMessage(context, sdkContext, this.toJson()).also { it.extraData.putAll(extraData) }
    }

    constructor(context: SessionState, channelManager: ChannelEventProcessor, obj: JsonObject) : super(context, channelManager, obj) {
        // For each key below, obj's top level is used only when "file" is absent as a whole; if
        // "file" exists but lacks a key, the getter's default applies.
        val file: JsonObject? = obj.getJsonObjectOrNull("file")
        val url: String = file?.getString("url", "")
            ?: obj.getString("url", "")
        fileUrl = url
        // The nullable lookup lets require_auth fall back to the top level even when "file"
        // exists, which matches toJson writing it at the top level.
        requireAuth = (file?.getBooleanOrNull("require_auth")
            ?: obj.getBoolean("require_auth", false))
        fileName = file?.getString("name", "File")
            ?: obj.getString("name", "File")

        fileSize = file?.getInt("size", 0)
            ?: obj.getInt("size", 0)

        mimeType = file?.getString("type", "")
            ?: obj.getString("type", "")

        val paramsJson = obj.getJsonObjectOrNull("params")
        createParams = paramsJson?.let { GsonHolder.gson.fromJson(it, FileMessageCreateParams::class.java) }

        val thumbnailsJson = obj.getJsonArray("thumbnails", JsonArray())
        // Object items become full thumbnails and string items become URL-only ones; any other
        // item is dropped, so ["a.png", 5] yields one thumbnail.
        thumbnails = thumbnailsJson.mapNotNull { item ->
            when (item) {
                is JsonObject -> FileThumbnail(context, item, requireAuth)
                is JsonPrimitive -> if (item.isString) FileThumbnail(context, requireAuth, url = item.asString) else null
                else -> null
            }
        }
        thumbnailSizes = null

        // without a message text, the file name is used
        if (getMessage().isEmpty()) {
            // getMessage reads createParams.message first, so a params message skips this; a
            // "message" key holding "" keeps the text empty.
            setMessage(obj.getString("message", getFileName()))
        }
    }

    /**
     * Pending-send constructor: a new request id, the current time and the current user as sender,
     * with status PENDING.
     */
    constructor(context: SessionState, channelManager: ChannelEventProcessor, channel: BaseChannel, params: FileMessageCreateParams) : super(
        context = context,
        channelManager = channelManager,
        channel = channel,
        requestId = newRequestId(),
        createdAt = System.currentTimeMillis(),
        sender = Sender.from(context.currentUser, channel.currentUserRole),
        status = SendStatus.PENDING
    ) {
        // These are blanks; the getters serve the values from params instead.
        fileUrl = ""
        requireAuth = false
        fileName = ""
        fileSize = 0
        mimeType = ""
        thumbnails = emptyList()
        // Each requested size becomes a thumbnail with only max width and height; null sizes leave
        // getThumbnails returning the empty list.
        thumbnailSizes = params.thumbnailSizes
            ?.map { FileThumbnail(context, requireAuth, maxWidth = it.maxWidth, maxHeight = it.maxHeight) }

        createParams = params
    }

    fun getAuthenticatedUrl(): String {
        return if (requireAuth) {
            "${getFileUrl()}?auth=${context.sessionKey}"
        } else {
            getFileUrl()
        }
    }

    fun getFileName(): String {
        // Precedence is create params, then scheduled params, then the parsed field; the URL, size
        // and MIME type getters follow the same order.
        return createParams?.fileName
            ?: findScheduledParams()?.fileName
            ?: fileName
    }

    fun getFileUrl(): String {
        return createParams?.fileUrl
            ?: findScheduledParams()?.fileUrl
            ?: fileUrl
    }

    /**
     * Returns the field itself, which the params constructor always sets to false.
     */
    fun isRequireAuth(): Boolean = requireAuth

    override fun getSummary(): String {
        return getBaseSummary()
    }

    fun getFileSize(): Int {
        return createParams?.fileSize
            ?: findScheduledParams()?.fileSize
            ?: fileSize
    }

    fun getThumbnails(): List<FileThumbnail> {
        // A sizes list wins whenever it was given, even an empty one.
        return thumbnailSizes ?: thumbnails
    }

    fun getMimeType(): String {
        return createParams?.mimeType
            ?: findScheduledParams()?.mimeType
            ?: mimeType
    }

    fun toUploadInfo(): UploadableFileUrlInfo? {
        // Returns null when no URL resolves, for example a pending message whose params have no
        // fileUrl.
        return if (getFileUrl().isNotEmpty()) {
            UploadableFileUrlInfo(
                getFileUrl(),
                toJsonArray(getThumbnails().map { it.toJsonElement() }),
                requireAuth,
                getFileSize(),
                getFileName(),
                getMimeType()
            )
        } else {
            null
        }
    }

    override fun setMessage(message: String) {
        // getMessage still prefers createParams.message, so this text shows only when the params
        // have none.
        this.message = message
    }

    override fun toString(): String {
        return super.toString() + ", FileMessage(requireAuth=$requireAuth, name='${getFileName()}', size=${getFileSize()}, type='${getMimeType()}', thumbnails=${getThumbnails()}, fileMessageCreateParams=$createParams)"
    }

    fun getCreateParams(): FileMessageCreateParams? {
        // Once the status comes from the server, the params are hidden from callers, although they
        // are still used internally and still serialized.
        return if (getStatus().isFromServer) {
            null
        } else {
            createParams
        }
    }

    override fun getMessage(): String {
        return createParams?.message
            ?: message
    }

    /**
     * Resolved values are written, so after reading it back a pending message keeps its
     * params-derived name, size and type even without "params".
     */
    override fun toJson(): JsonObject {
        return super.toJson().apply {
            addProperty("type", MessageType.FILE.value)
            addProperty("require_auth", requireAuth)
            add("file", JsonObject().apply {
                addProperty("url", getFileUrl())
                addProperty("name", getFileName())
                addProperty("type", getMimeType())
                addProperty("size", getFileSize())
                addProperty("data", data)
            })
            add("thumbnails", toJsonArray(getThumbnails().map { it.toJsonElement() }))
            // Written only when params exist, so the JSON constructor can rebuild createParams.
            addIfNotNull("params", createParams?.let {
                GsonHolder.gson.toJsonTree(it)
            })
        }
    }

    private fun findScheduledParams(): ScheduledFileMessageCreateParams? {
        // The cast yields null when there is no scheduled info or when it holds a different params
        // type.
        return scheduledInfo?.scheduledMessageParams as? ScheduledFileMessageCreateParams
    }
}
