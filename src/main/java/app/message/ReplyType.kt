/*
 * Maps reply filters to their API strings. Unlike the status enums, from gives null for an unknown
 * or null value rather than a default; it ignores case.
 */
package app.message

/**
 * Which replies a message list includes; [value] is the form the chat API takes.
 */
enum class ReplyType(val value: String) {
    /** Only top-level messages, no replies. */
    NONE("none"),

    /** Top-level messages and every reply. */
    ALL("all"),

    /** Top-level messages and the replies that were also sent to the channel. */
    ONLY_REPLY_TO_CHANNEL("only_reply_to_channel");

    companion object {
        @JvmStatic
        fun from(value: String?): ReplyType? = entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
