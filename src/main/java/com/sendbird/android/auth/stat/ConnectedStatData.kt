/*
 * Holds the timings and DNS outcome of an attempt that reached the connected state; both latencies
 * count from connectionStartedAt.
 */
package com.sendbird.android.auth.stat

import app.net.config.DnsFallbackState

internal data class ConnectedStatData(
    val hostUrl: String,
    val connectionId: String,
    val connectionStartedAt: Long,
    val accumulatedTrial: Int,
    val webSocketOpenedLatency: Long,
    val logiReceivedLatency: Long,
    val dnsLookUpResult: DnsFallbackState?
)
