/*
 * Reads a thread change event from JSON. A missing field gives an empty channel URL, message id 0
 * or an empty thread info object, so no read fails.
 */
package app.message

import app.sendbird.util.getJsonObject
import app.sendbird.util.getLongOrDefault
import app.sendbird.util.getStringOrDefault
import app.session2.SessionState
import com.google.gson.JsonObject

/**
 * A change of the thread under a message ("MTHD" command): the new thread info of the parent message.
 */
class ThreadInfoUpdateEvent(context: SessionState, json: JsonObject) {
    val channelUrl: String = json.getStringOrDefault("channel_url", "")
    val messageId: Long = json.getLongOrDefault("parent_message_id", 0L)
    /**
     * updatedAt is read from this object on every access, so it is 0 when thread_info is absent or
     * has no updated_at.
     */
    val threadInfo: JsonObject = json.getJsonObject("thread_info") ?: JsonObject()

    /** The time of the thread change; events older than the message's thread info are ignored. */
    val updatedAt: Long
        get() = threadInfo.getLongOrDefault("updated_at", 0L)

    override fun toString(): String =
        "ThreadInfoUpdateEvent(channelUrl='$channelUrl', messageId=$messageId, threadInfo=$threadInfo)"
}
