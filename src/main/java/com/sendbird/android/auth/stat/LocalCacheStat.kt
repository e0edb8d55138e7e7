package com.sendbird.android.auth.stat

import com.google.gson.annotations.SerializedName as JsonKey
import com.google.gson.JsonObject
import app.sendbird.util.Clock
import app.sendbird.util.putAny as putDataIfNotNull

/**
 *  This stat collects data about the local DB caching feature
 *
 * @property collectionInterfaceStat: It contains information about the new Collection interfaces.
 * */
data class LocalCacheStat(
    /** Whether user used local caching feature or not. */
    @JsonKey("useLocalCache")
    val useLocalCache: Boolean,
    /**
     * Data related to new interfaces. Default: null
     */
    @JsonKey("collectionInterfaceStat")
    val collectionInterfaceStat: CollectionInterfaceStat? = null,
    /** The time that the event stat was made. */
    @JsonKey("timestamp")
    override val timestamp: Long = Clock.now(),
) : DailyStat(StatEventType.FEATURE_LOCAL_CACHE, timestamp) {
    /** {@inheritDoc} */
    override fun toJsonObject(): JsonObject {
        // The flat JSON built here is nested under "data" in the base event's JSON, so the fields
        // never clash with the base keys.
        return JsonObject().apply {
            addProperty("use_local_cache", useLocalCache) // not null because this is non-null property

            val collectionInterface = collectionInterfaceStat?.run { // nullable
                JsonObject().apply {
                    // non-null property to write
                    putDataIfNotNull("group_channel", useGroupChannelCollection)
                    putDataIfNotNull("message", useMessageCollection)
                    // When messageInitPolicy is null, toString() on the null-safe receiver yields
                    // the text "null", so this key is still written.
                    putDataIfNotNull("message_init_policy", messageInitPolicy.toString())
                }
            }
            // Skipped entirely when collectionInterfaceStat is null, so the payload then carries
            // only use_local_cache.
            putDataIfNotNull("collection_interface", collectionInterface)
        }.let {
            super.toJsonObject().apply {
                add("data", it)
            }
        }
    }

    /**
     * It updates the previous [LocalCacheStat] with the newly sent [LocalCacheStat].
     * @param stat [LocalCacheStat]
     * @return merged LocalCacheStat
     */
    override fun merge(stat: DailyStat): DailyStat {
        // A stat of another type cannot be merged, so this one is kept unchanged.
        if (stat !is LocalCacheStat) return copy()
        if (collectionInterfaceStat == null && stat.collectionInterfaceStat == null) return copy()

        // Each field takes the newer stat's value and falls back to the older one, e.g. new (true,
        // null, null) over old (false, true, "A") gives (true, true, "A").
        val useGroupChannelCollection =
            stat.collectionInterfaceStat?.useGroupChannelCollection
                ?: collectionInterfaceStat?.useGroupChannelCollection
        val useMessageCollection =
            stat.collectionInterfaceStat?.useMessageCollection
                ?: collectionInterfaceStat?.useMessageCollection
        val messageInitPolicy =
            stat.collectionInterfaceStat?.messageInitPolicy
                ?: collectionInterfaceStat?.messageInitPolicy

        // useLocalCache always follows the newer stat, while the timestamp stays that of this
        // instance.
        return copy(
            useLocalCache = stat.useLocalCache,
            collectionInterfaceStat = CollectionInterfaceStat(
                useGroupChannelCollection,
                useMessageCollection,
                messageInitPolicy
            )
        )
    }

    /**
     * Data related to new Collection interfaces.
     *
     * @property useGroupChannelCollection: Whether user used GroupChannelCollection or not. Default: null
     * @property useMessageCollection: Whether user used MessageCollection or not. Default: null
     * @property messageInitPolicy: String value of the message init policy of user. Default: null
     */
    data class CollectionInterfaceStat(
        @JsonKey("useGroupChannelCollection")
        val useGroupChannelCollection: Boolean? = null,
        @JsonKey("useMessageCollection")
        val useMessageCollection: Boolean? = null,
        @JsonKey("messageInitPolicy")
        val messageInitPolicy: String? = null,
    )
}
