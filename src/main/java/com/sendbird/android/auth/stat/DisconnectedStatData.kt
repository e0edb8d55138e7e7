/*
 * Keeps the host, id, close code and reason of a connection that ended.
 */
package com.sendbird.android.auth.stat

internal data class DisconnectedStatData(
    val hostUrl: String,
    val connectionId: String,
    val errorCode: Int,
    val reason: String
)
