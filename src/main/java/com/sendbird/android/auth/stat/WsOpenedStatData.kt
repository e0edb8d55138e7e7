/*
 * Holds a started attempt's data plus the time until the socket opened and the DNS outcome.
 */
package com.sendbird.android.auth.stat

import app.net.config.DnsFallbackState

internal data class WsOpenedStatData(
    val hostUrl: String,
    val connectionId: String,
    val connectionStartedAt: Long,
    val accumulatedTrial: Int,
    val webSocketOpenedLatency: Long,
    val dnsLookUpResult: DnsFallbackState?
)
