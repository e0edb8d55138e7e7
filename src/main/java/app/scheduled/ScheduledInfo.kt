/*
 * Holds a scheduled message's id, time, creation params and status, and converts them to and from
 * a Gson JsonObject. writeTo emits four keys, and fromJson reads the same keys back, choosing the
 * params class from a message type string. fromJson sets the status after construction because its
 * setter is private. Equality and hashing ignore status.
 */
package app.scheduled

import app.sendbird.util.JsonUtils
import app.serializer.GsonProvider
import com.google.gson.JsonObject
import com.sendbird.android.params.ScheduledBaseMessageCreateParams
import com.sendbird.android.params.ScheduledFileMessageCreateParams
import com.sendbird.android.params.ScheduledUserMessageCreateParams

internal class ScheduledInfo(
    private val scheduledMessageId: Long,
    private val scheduledAt: Long,
    val scheduledMessageParams: ScheduledBaseMessageCreateParams?,
) {

    /**
     * Starts as PENDING; fromJson is the only place that changes it, through the private setter.
     */
    var status: ScheduledStatus = ScheduledStatus.PENDING
        private set

    fun writeTo(obj: JsonObject) {
        obj.addProperty("scheduled_message_id", scheduledMessageId)
        obj.addProperty("scheduled_at", scheduledAt)
        JsonUtils.putAny(obj, "scheduled_status", status.value)
        // Null params are written as a JSON null under scheduled_params.
        obj.add("scheduled_params", GsonProvider.gson.toJsonTree(scheduledMessageParams))
    }

    /**
     * Status is left out, so a pending copy and a sent copy with the same id, time and params are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScheduledInfo) return false
        if (scheduledMessageId != other.scheduledMessageId) return false
        if (scheduledAt != other.scheduledAt) return false
        if (scheduledMessageParams != other.scheduledMessageParams) return false
        return true
    }

    override fun hashCode(): Int {
        var result = scheduledMessageId.hashCode()
        result = 31 * result + scheduledAt.hashCode()
        result = 31 * result + (scheduledMessageParams?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ScheduledInfo(scheduledMessageId=$scheduledMessageId, " +
            "scheduledAt=$scheduledAt, scheduledMessageParams=$scheduledMessageParams)"
    }

    companion object {
        /**
         * True whenever the key is present, even if its value is JSON null.
         */
        fun hasScheduledMessageId(obj: JsonObject): Boolean {
            return obj.has("scheduled_message_id")
        }

        fun fromJson(obj: JsonObject, type: String?): ScheduledInfo {
            // A missing id or time becomes 0L.
            val scheduledMessageId = JsonUtils.getLongOrDefault(obj, "scheduled_message_id", 0L)
            val scheduledAt = JsonUtils.getLongOrDefault(obj, "scheduled_at", 0L)
            val scheduledMessageParamsJson = JsonUtils.getJsonObject(obj, "scheduled_params")
            val scheduledMessageParams = if (scheduledMessageParamsJson != null) {
                // MESG maps to user message params and FILE to file message params. Any other
                // type, including null, leaves the params null even when the JSON holds them.
                if (type == "MESG") {
                    GsonProvider.gson.fromJson(scheduledMessageParamsJson, ScheduledUserMessageCreateParams::class.java)
                } else if (type == "FILE") {
                    GsonProvider.gson.fromJson(scheduledMessageParamsJson, ScheduledFileMessageCreateParams::class.java)
                } else null
            } else {
                null
            }
            val scheduledInfo = ScheduledInfo(scheduledMessageId, scheduledAt, scheduledMessageParams)
            // A missing status reads as an empty string, which fromValue turns into PENDING.
            scheduledInfo.status = ScheduledStatus.fromValue(JsonUtils.getStringOrDefault(obj, "scheduled_status", ""))
            return scheduledInfo
        }
    }
}
