package app.util

import app.core.common.Timestamps

/**
 * This time as a timestamp in milliseconds; a value in seconds is converted.
 */
fun Long.toTimestamp(): Long = Timestamps.normalize(this)
