/*
 * Carries the id and trial count that IdleState.connect reuses for the next attempt.
 */
package com.sendbird.android.auth.stat

internal data class IdleStatData(
    val hostUrl: String,
    val connectionId: String,
    val accumulatedTrial: Int
)
