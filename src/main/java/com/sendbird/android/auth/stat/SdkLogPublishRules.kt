/*
 * Maps each feature flag key to the stat event types it allows to be published, and checks whether
 * a list of enabled features contains any of those keys.
 */
package com.sendbird.android.auth.stat

internal object SdkLogPublishRules {
/**
 * Keys must match exactly, case included, for the intersect below to count them.
 */
internal val publishAllowedEvents = mapOf(
    "allow_sdk_request_log_publish" to listOf(
        StatEventType.API_RESULT,
        StatEventType.WS_CONNECT,
        StatEventType.WS_DISCONNECT
    ),
    "allow_sdk_feature_local_cache_log_publish" to listOf(
        StatEventType.FEATURE_LOCAL_CACHE,
        StatEventType.FEATURE_LOCAL_CACHE_EVENT
    ),
    "allow_sdk_noti_stats_log_publish" to listOf(StatEventType.NOTIFICATION_STATS)
)

// True if the list contains at least one of the publish-allowing keys above.
internal fun hasPublishAllowedEvent(enabledFeatures: List<String>): Boolean =
    enabledFeatures.intersect(publishAllowedEvents.keys).isNotEmpty()
}
