/*
 * Holds the numeric settings for stats: minimum count, minimum interval, per-request cap, lower
 * threshold and request delay range. Values come either from the constructor defaults or from a
 * JSON object, with each constant given as the fallback for its key. Each public getter returns
 * its override when one is set and the stored default otherwise. copyFrom updates the defaults of
 * an existing instance in place, so anything that holds this object sees the new values.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import app.sendbird.util.JsonUtils.getIntOrDefault
import app.sendbird.util.JsonUtils.getLongOrDefault

private const val DEFAULT_MIN_STAT_COUNT = 100
/**
 * 3 * 60 * 60 gives 10800 seconds.
 */
private const val DEFAULT_MIN_INTERVAL = 3L * 60 * 60 // 3 hours in sec
private const val DEFAULT_MAX_STAT_COUNT_PER_REQUEST = 1000
private const val DEFAULT_LOWER_THRESHOLD = 10
/**
 * TimeUnit turns 3 minutes into 180 seconds.
 */
private val DEFAULT_REQUEST_DELAY_RANGE = TimeUnit.MINUTES.toSeconds(3L)

internal class StatConfig(
    private var defaultMinStatCount: Int = DEFAULT_MIN_STAT_COUNT,
    private var defaultMinIntervalSec: Long = DEFAULT_MIN_INTERVAL,
    private var defaultMaxStatCountPerRequest: Int = DEFAULT_MAX_STAT_COUNT_PER_REQUEST,
    private var defaultLowerThreshold: Int = DEFAULT_LOWER_THRESHOLD,
    private var defaultRequestDelayRangeSec: Long = DEFAULT_REQUEST_DELAY_RANGE
) {
    // Each key is read with its constant as the fallback. For example, JSON holding only
    // min_stat_count 50 gives minStatCount 50, minIntervalSec 10800 and maxStatCountPerRequest
    // 1000.
    constructor(json: JsonObject) : this(
        getIntOrDefault(json, "min_stat_count", DEFAULT_MIN_STAT_COUNT),
        getLongOrDefault(json, "min_interval", DEFAULT_MIN_INTERVAL),
        getIntOrDefault(json, "max_stat_count_per_request", DEFAULT_MAX_STAT_COUNT_PER_REQUEST),
        getIntOrDefault(json, "lower_threshold", DEFAULT_LOWER_THRESHOLD),
        getLongOrDefault(json, "request_delay_range", DEFAULT_REQUEST_DELAY_RANGE)
    )

    // Overrides start as null, and while one is null the matching getter below falls back to its
    // default field.
    private var minStatCountOverride: Int? = null
    private var minIntervalOverride: Long? = null
    private var maxStatCountOverride: Int? = null
    private var lowerThresholdOverride: Int? = null
    private var requestDelayOverride: Long? = null

    val minStatCount: Int
        get() = minStatCountOverride ?: defaultMinStatCount

    val minIntervalSec: Long
        get() = minIntervalOverride ?: defaultMinIntervalSec

    val maxStatCountPerRequest: Int
        get() = maxStatCountOverride ?: defaultMaxStatCountPerRequest

    val lowerThreshold: Int
        get() = lowerThresholdOverride ?: defaultLowerThreshold

    val requestDelayRangeSec: Long
        get() = requestDelayOverride ?: defaultRequestDelayRangeSec

    // Copies only the five default fields and leaves the overrides as they are, so a set override
    // still wins after the copy. It returns this so calls can be chained.
    fun copyFrom(other: StatConfig): StatConfig {
        defaultMinStatCount = other.defaultMinStatCount
        defaultMinIntervalSec = other.defaultMinIntervalSec
        defaultMaxStatCountPerRequest = other.defaultMaxStatCountPerRequest
        defaultLowerThreshold = other.defaultLowerThreshold
        defaultRequestDelayRangeSec = other.defaultRequestDelayRangeSec
        return this
    }

    // Compares only the default fields and ignores the overrides, so two configs whose effective
    // values differ can still be equal. hashCode follows the same fields.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatConfig) return false

        if (defaultMinStatCount != other.defaultMinStatCount) return false
        if (defaultMinIntervalSec != other.defaultMinIntervalSec) return false
        if (defaultMaxStatCountPerRequest != other.defaultMaxStatCountPerRequest) return false
        if (defaultLowerThreshold != other.defaultLowerThreshold) return false
        if (defaultRequestDelayRangeSec != other.defaultRequestDelayRangeSec) return false

        return true
    }

    override fun hashCode(): Int {
        var result = defaultMinStatCount.hashCode()
        result = 31 * result + defaultMinIntervalSec.hashCode()
        result = 31 * result + defaultMaxStatCountPerRequest.hashCode()
        result = 31 * result + defaultLowerThreshold.hashCode()
        result = 31 * result + defaultRequestDelayRangeSec.hashCode()
        return result
    }

    // Prints the effective getter values, overrides included, rather than the raw default fields.
    override fun toString(): String {
        return "StatConfig(" +
                "minStatCount=$minStatCount, " +
                "minIntervalSec=$minIntervalSec, " +
                "maxStatCountPerRequest=$maxStatCountPerRequest, " +
                "lowerThreshold=$lowerThreshold, " +
                "requestDelayRangeSec=$requestDelayRangeSec" +
                ")"
    }
}
