/*
 * Base for non-daily stats, where statType mirrors type unless overridden.
 */
package com.sendbird.android.auth.stat

import app.sendbird.util.Clock

sealed class Stat(type: StatEventType, timestamp: Long = Clock.now()) : BaseStat(type, timestamp) { open val statType: StatEventType get() = type }
