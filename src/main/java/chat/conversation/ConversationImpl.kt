/*
 * Builds the concrete Conversation from a JSON object, reading each key with helpers that either
 * require the value or fall back to null or a default. Nested objects are wrapped in
 * ConversationChannelInfo, Handoff and ConversationResolution, each parsing its own keys.
 * ConversationSerializer writes these same keys back, so a key renamed here must be renamed there
 * as well. Equality and hashing cover all ten properties and rely on the nested types' own equals
 * and hashCode.
 */
package chat.conversation

import chat.util.getInt
import chat.util.getIntOrNull
import chat.util.getJsonObjectOrDefault
import chat.util.getJsonObjectOrNull
import chat.util.getListOrNull
import chat.util.getLongOrNull
import chat.util.getString
import chat.util.getStringOrNull
import com.google.gson.JsonObject

class ConversationImpl(
    override val id: Int,
    override val status: ConversationStatus,
    override val channelInfo: ConversationChannelInfo,
    override val csat: Int?,
    override val csatReason: String?,
    override val topics: List<*>?,
    override val handoff: Handoff?,
    override val csatType: String?,
    override val csatExpireAt: Long?,
    override val resolution: ConversationResolution?
) : Conversation {

    /**
     * An unknown status string maps to OPEN through ConversationStatus.from. A missing "channel"
     * object is replaced by an empty JsonObject, so channelInfo is never null and gets
     * last_message_ts 0. Handoff and resolution, by contrast, stay null when their objects are
     * absent.
     */
    internal constructor(obj: JsonObject): this(
        id = obj.getInt(""),
        status = ConversationStatus.from(obj.getString("status")),
        channelInfo = ConversationChannelInfo(obj.getJsonObjectOrDefault("channel", JsonObject())),
        csat = obj.getIntOrNull("csat"),
        csatReason = obj.getStringOrNull("csat_reason"),
        topics = obj.getListOrNull("topics"),
        handoff = obj.getJsonObjectOrNull("handoff")?.let { Handoff(it) },
        csatType = obj.getStringOrNull("csat_type"),
        csatExpireAt = obj.getLongOrNull("csat_expire_at"),
        resolution = obj.getJsonObjectOrNull("resolution")?.let { ConversationResolution(it) }
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConversationImpl) return false

        if (id != other.id) return false
        if (status != other.status) return false
        if (channelInfo != other.channelInfo) return false
        if (csat != other.csat) return false
        if (csatReason != other.csatReason) return false
        // Kotlin list equality compares element by element, so two conversations with equal topics
        // in a different order are not equal.
        if (topics != other.topics) return false
        if (handoff != other.handoff) return false
        if (csatType != other.csatType) return false
        if (csatExpireAt != other.csatExpireAt) return false
        if (resolution != other.resolution) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + channelInfo.hashCode()
        // Each null optional field contributes 0. For example, csat null and csat 0 both add 0
        // here, so the hashes collide, but equals still tells them apart.
        result = 31 * result + (csat?.hashCode() ?: 0)
        result = 31 * result + (csatReason?.hashCode() ?: 0)
        result = 31 * result + (topics?.hashCode() ?: 0)
        result = 31 * result + (handoff?.hashCode() ?: 0)
        result = 31 * result + (csatType?.hashCode() ?: 0)
        result = 31 * result + (csatExpireAt?.hashCode() ?: 0)
        result = 31 * result + (resolution?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ConversationImpl(id=$id, status=$status, channelInfo=$channelInfo, csat=$csat, csatReason=$csatReason, topics=$topics, handoff=$handoff, csatType=$csatType, csatExpireAt=$csatExpireAt, resolution=$resolution)"
    }
}
