/*
 * Maps unread filters to wire strings, parsing case-insensitively and defaulting to ALL.
 */
package app.channel.query

enum class UnreadChannelFilter(val value: String) {
    ALL("all"),
    UNREAD_MESSAGE("unread_message");

    companion object {
        fun fromValue(value: String?): UnreadChannelFilter {
            return values().firstOrNull { it.value.equals(value, true) } ?: ALL
        }
    }
}
