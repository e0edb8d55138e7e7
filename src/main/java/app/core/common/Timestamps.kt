/*
 * For example, 1700000000 has 10 digits, so it is taken as seconds and becomes 1700000000000,
 * while 1700000000000 passes isMillis and is returned unchanged; abs makes negative times follow
 * the same rule.
 */
package app.core.common

import kotlin.math.abs

object Timestamps {
    /**
     * Epoch times of 12 or more digits are taken as milliseconds: in seconds they would lie past the
     * year 5000, in milliseconds they are any date after March 1973.
     */
    @JvmStatic
    fun isMillis(timestamp: Long): Boolean = abs(timestamp) >= 100_000_000_000L

    /**
     * A timestamp in milliseconds: one in seconds (see [isMillis]) is multiplied by 1000, one already
     * in milliseconds is kept.
     */
    @JvmStatic
    fun normalize(timestamp: Long): Long = if (isMillis(timestamp)) timestamp else timestamp * 1000
}
