/*
 * Maps status strings to OPEN or CLOSED without regard to case, with unknown or null values
 * becoming CLOSED.
 */
package poll

internal enum class PollStatus(internal val value: String) {
    OPEN("open"), CLOSED("closed");

    companion object {
        fun fromValue(value: String?): PollStatus {
            return entries.find { it.value.equals(value, ignoreCase = true) } ?: CLOSED
        }
    }
}
