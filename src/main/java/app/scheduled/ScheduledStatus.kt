/*
 * Scheduled message states with their wire strings.
 */
package app.scheduled

internal enum class ScheduledStatus(val value: String) {
    PENDING("pending"),
    SENT("sent"),
    FAILED("failed"),
    CANCELED("canceled");

    companion object {
        fun fromValue(value: String): ScheduledStatus {
            // "in_queue" counts as SENT. Other text matches without regard to case, for example
            // "Failed" gives FAILED, and unknown text falls back to PENDING.
            if (
                "in_queue" == value
            ) {
                return SENT
            }
            return entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: PENDING
        }
    }
}
