/*
 * Turns any Conversation back into the JSON shape that ConversationImpl's constructor reads, so
 * the output can be parsed again into an equal object.
 */
package chat.conversation

import app.sendbird.util.NetworkReceiver
import chat.util.addIfNotNull
import chat.util.addStringIfNotNull
import com.google.gson.JsonObject

object ConversationSerializer {
    fun toJson(conversation: Conversation): JsonObject  {
        val json = JsonObject()
        json.addProperty("", conversation.id)
        json.addProperty("status", conversation.status.value)
        json.add("channel", conversation.channelInfo.toJson())
        // Optional fields are left out when null instead of being written as JSON null. On
        // re-parse, their OrNull readers therefore give null again.
        json.addIfNotNull("csat", conversation.csat)
        json.addStringIfNotNull("csat_reason", conversation.csatReason)
        // The topics list must be converted to a JSON array before it can be added to the object.
        json.addIfNotNull("topics", conversation.topics?.let { NetworkReceiver.toJsonArray(it) })
        json.addIfNotNull("handoff", conversation.handoff?.toJson())
        json.addIfNotNull("csat_type", conversation.csatType)
        json.addIfNotNull("csat_expire_at", conversation.csatExpireAt)
        json.addIfNotNull("resolution", conversation.resolution?.toJson())
        return json
    }
}
