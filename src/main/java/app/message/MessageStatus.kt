/*
 * Maps a notification state string to the enum. The match ignores case, so "read" gives READ, and
 * anything unknown gives NONE.
 */
package app.message

/**
 * The notification state of a message: whether the push for it was sent and whether it was read.
 */
enum class MessageStatus(val value: String) {
    NONE("NONE"),
    SENT("SENT"),
    READ("READ");

    companion object {
        /**
         * Unknown or missing values give NONE.
         */
        fun fromValue(value: String?): MessageStatus =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: NONE
    }
}
