/*
 * Records one local-cache event for a channel as a stat of the local-cache event type.
 * toJsonObject extends the base JSON with a nested "data" object that uses snake_case keys.
 * equals, hashCode and toString cover only the eight event fields, so the inherited type and
 * timestamp never affect equality.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import app.sendbird.util.JsonUtils

/**
 * Gson stores the fields under the camelCase names given here, which is what parseStat reads back,
 * and the snake_case names appear only in toJsonObject.
 */
internal class StatEvent(
    @SerializedName("channelUrl") private val channelUrl: String,
    @SerializedName("startingPoint") private val startingPoint: Long,
    @SerializedName("measuredOn") private val measuredOn: StatType,
    @SerializedName("event") private val event: CacheResult,
    @SerializedName("maxDbSize") private val maxDbSize: Long,
    @SerializedName("messageInitPolicy") private val messageInitPolicy: String?,
    @SerializedName("useLocalCache") private val useLocalCache: Boolean,
    @SerializedName("collectionId") private val collectionId: String?,
) : Stat(type = StatEventType.FEATURE_LOCAL_CACHE_EVENT) {
    override fun toJsonObject(): JsonObject {
        return super.toJsonObject()
            .apply {
                add(
                    "data",
                    JsonObject().apply {
                        addProperty("channel_url", channelUrl)
                        addProperty("starting_point", startingPoint)
                        // Enum names are lowercased, so a constant named FOO is sent as foo.
                        addProperty("measured_on", measuredOn.name.lowercase())
                        addProperty("event", event.name.lowercase())
                        addProperty("max_db_size", maxDbSize)
                        // Nullable values go through JsonUtils.putAny, and the init policy is
                        // lowercased only when present.
                        JsonUtils.putAny(this, "message_init_policy", messageInitPolicy?.lowercase())
                        addProperty("use_local_cache", useLocalCache)
                        JsonUtils.putAny(this, "collection_id", collectionId)
                    }
                )
            }
    }

    /**
     * Two events that differ only in timestamp compare equal, while the stores deduplicate by
     * serialized JSON, which includes the timestamp.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatEvent) return false
        if (channelUrl != other.channelUrl) return false
        if (startingPoint != other.startingPoint) return false
        if (measuredOn != other.measuredOn) return false
        if (event != other.event) return false
        if (maxDbSize != other.maxDbSize) return false
        if (messageInitPolicy != other.messageInitPolicy) return false
        if (useLocalCache != other.useLocalCache) return false
        if (collectionId != other.collectionId) return false
        return true
    }

    /**
     * Folds each field in with the multiplier 31 and uses 0 for null strings, so two fields
     * hashing to 3 and 5 give 31*3+5 = 98.
     */
    override fun hashCode(): Int {
        var result = channelUrl.hashCode()
        result = 31 * result + startingPoint.hashCode()
        result = 31 * result + measuredOn.hashCode()
        result = 31 * result + event.hashCode()
        result = 31 * result + maxDbSize.hashCode()
        result = 31 * result + (messageInitPolicy?.hashCode() ?: 0)
        // The boolean contributes 1 or 0
        result = 31 * result + (if (useLocalCache) 1 else 0)
        result = 31 * result + (collectionId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LocalCacheEventStat(channelUrl=" + channelUrl + ", startingPoint=" + startingPoint +
            ", measuredOn=" + measuredOn + ", event=" + event + ", maxDbSize=" + maxDbSize +
            ", messageInitPolicy=" + messageInitPolicy + ", useLocalCache=" + useLocalCache +
            ", collectionId=" + collectionId + ")"
    }
}
