/*
 * Four options mapped to string values; fromValue ignores case and returns ALL for null or
 * unmatched input.
 */
package app.groupchannel

enum class PushTriggerOption(val value: String) {
    ALL("all"),
    UNREAD_MESSAGE_COUNT_ONLY("unread_message_count_only"),
    UNREAD_MENTION_COUNT_ONLY("unread_mention_count_only"),
    OFF("off");

    companion object {
        fun fromValue(value: String?): PushTriggerOption =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: ALL
    }
}
