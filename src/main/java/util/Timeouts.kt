package util

/**
 * A timeout in milliseconds; a negative value counts as no wait at all.
 */
fun timeoutOf(millis: Long): Long = TimeUtils.normalize(millis)
