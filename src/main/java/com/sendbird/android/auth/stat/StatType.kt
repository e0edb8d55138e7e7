/*
 * Names the sync operations a local cache event is measured on.
 */
package com.sendbird.android.auth.stat

/**
 * Where a local cache event was measured; sent lowercased as "measured_on".
 */
internal enum class StatType {
    CHANNEL_BACK_SYNC,
    CHANNEL_CHANGE_LOG_SYNC,
    BACK_SYNC
}
