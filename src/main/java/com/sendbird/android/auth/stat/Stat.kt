package com.sendbird.android.auth.stat

/**
 * Only the type is passed, so timestamp and date take BaseStat's defaults at construction.
 */
sealed class Stat(type: StatEventType) : BaseStat(type) { val statType: StatEventType get() = type }
