/*
 * Records how far a user has read a channel, built from JSON and compared by value.
 */
package app.groupchannel

import app.core.common.HashUtils
import app.session2.SessionState
import app.sendbird.util.getJsonObject
import app.sendbird.util.getLong
import app.sendbird.util.getStringOrDefault
import com.google.gson.JsonObject
import com.sendbird.android.user.User

class ReadStatus(
    val reader: User,
    val timestamp: Long,
    private val channelUrl: String?,
    private val channelType: String?
) {
    companion object {
        fun fromJson(context: SessionState, json: JsonObject): ReadStatus? {
            // Returns null when the user object or ts is missing; a missing channel_url becomes an
            // empty string and a missing channel_type becomes the group type.
            return ReadStatus(
                reader = json.getJsonObject("user")?.let {
                    User(context, it)
                } ?: return null,
                timestamp = json.getLong("ts") ?: return null,
                channelUrl = json.getStringOrDefault("channel_url", ""),
                channelType = json.getStringOrDefault("channel_type", ChannelType.GROUP.value)
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is ReadStatus) {
            // channelType is left out of both equality and hashCode, so statuses that differ only
            // in type are equal and hash alike.
            channelUrl == other.channelUrl &&
                timestamp == other.timestamp &&
                reader == other.reader
        } else false
    }

    override fun hashCode(): Int {
        return HashUtils.hash(channelUrl, timestamp, reader)
    }

    override fun toString(): String {
        return "ReadStatus{reader=$reader, timestamp=$timestamp, channelUrl='$channelUrl', channelType='$channelType'}"
    }
}
