/*
 * A message subclass for messages with several files, built in one of two ways. From a payload, it
 * keeps the "files" objects as given. When sent locally, it starts pending with no files and keeps
 * the create params. toJson adds the file type, the multiple-files flag and the file list to the
 * base JSON. copy rebuilds the message through that JSON and then carries over the state the JSON
 * leaves out.
 */
package app.message

import app.channel.sync.ChannelEventProcessor
import app.groupchannel.BaseChannel
import app.groupchannel.MessageType
import app.session2.SessionState
import com.google.gson.JsonObject
import com.sendbird.android.params.MultipleFilesMessageCreateParams
import com.sendbird.android.user.Sender
import util.newRequestId

/**
 * A message that carries several files ("files" in the payload, or "is_multiple_files_message").
 */
class AdminMessage2 : AbstractMessage {
    /**
     * The files as the server lists them; each entry keeps its own url, name, type and size.
     */
    private val files: List<JsonObject>

    /**
     * The params the message was created with; null for messages from the server.
     */
    private var createParams: MultipleFilesMessageCreateParams? = null

    /**
     * Entries of "files" that are not objects are dropped, and a missing array gives an empty
     * list.
     */
    constructor(context: SessionState, sdkContext: ChannelEventProcessor, json: JsonObject) :
        super(context, sdkContext, json) {
        files = json.getAsJsonArray("files")
            ?.filter { it.isJsonObject }
            ?.map { it.asJsonObject }
            ?: emptyList()
    }

    /**
     * Gets a fresh request id and the current time; messageId stays 0, so equality uses the
     * request id until the server assigns an id.
     */
    constructor(
        context: SessionState,
        sdkContext: ChannelEventProcessor,
        channel: BaseChannel,
        params: MultipleFilesMessageCreateParams
    ) : super(
        context,
        sdkContext,
        channel,
        newRequestId(),
        System.currentTimeMillis(),
        Sender.from(context.currentUser, channel.currentUserRole),
        SendStatus.PENDING
    ) {
        files = emptyList()
        createParams = params
    }

    fun getFiles(): List<JsonObject> = files

    /**
     * The params are only given out while the status is not one from the server; once delivered,
     * this returns null even though the field still holds them.
     */
    fun getCreateParams(): MultipleFilesMessageCreateParams? =
        createParams.takeUnless { getStatus().isFromServer }

    override fun copy(): AdminMessage2 {
        // Captured before the rebuild, because the new instance starts with its own empty map.
        val extraData = extraData
        // extraData is not written by toJson, so it is copied across after the rebuild.
        return AdminMessage2(context, sdkContext, toJson()).also {
            it.extraData.putAll(extraData)
            // The JSON constructor never sets createParams, so it has to be copied across here.
            it.createParams = createParams
        }
    }

    override fun toJson(): JsonObject {
        return super.toJson().apply {
            // fromJson needs "type" to choose the message class, and the base toJson writes none.
            addProperty("type", MessageType.FILE.value)
            addProperty("is_multiple_files_message", true)
            // Written under the same "files" key the JSON constructor reads, so copy and clone
            // keep the file list.
            add("files", com.google.gson.JsonArray().also { array -> files.forEach { array.add(it) } })
        }
    }

    override fun toString(): String = super.toString() + ", AdminMessage2(files=$files, params=$createParams)"
}
