/*
 * Describes a failed attempt and its exception; logiReceivedLatency is null when failure came
 * before the socket opened.
 */
package com.sendbird.android.auth.stat

import com.sendbird.android.exception.SendbirdException

internal data class ConnectionFailedStatData(
    val hostUrl: String,
    val connectionId: String,
    val connectionStartedAt: Long,
    val accumulatedTrial: Int,
    val webSocketOpenedLatency: Long,
    val logiReceivedLatency: Long?,
    val e: SendbirdException
)
