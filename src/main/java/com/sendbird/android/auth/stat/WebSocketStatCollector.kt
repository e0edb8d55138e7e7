package com.sendbird.android.auth.stat

/**
 * The connection states hand their stats to the WebSocket stat collector, B_2.
 */
internal typealias WebSocketStatCollector = B_2
