/*
 * Records the host, attempt id, start time and trial count of one connection attempt.
 */
package com.sendbird.android.auth.stat

internal data class ConnectionStartedStatData(
    val hostUrl: String,
    val connectionId: String,
    val connectionStartedAt: Long,
    val accumulatedTrial: Int
)
