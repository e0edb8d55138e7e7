/*
 * Gives each channel list ordering a numeric code and a wire string, chooses its sort direction,
 * and parses either form back.
 */
package app.channel.query

import app.chat2.SortOrder

enum class ChannelListOrder(@Suppress("Deprecation") internal val numValue: Int, val value: String) {
    CHRONOLOGICAL(0, "chronological"),
    LATEST_LAST_MESSAGE(1, "latest_last_message"),
    CHANNEL_NAME_ALPHABETICAL(2, "channel_name_alphabetical"),
    METADATA_VALUE_ALPHABETICAL(3, "metadata_value_alphabetical");

    val channelSortOrder: SortOrder
        get() = when (this) {
            // Only name ordering is ascending; chronological and the rest sort descending.
            CHANNEL_NAME_ALPHABETICAL -> SortOrder.ASC
            else -> SortOrder.DESC
        }

    companion object {
        fun fromNumValue(integer: Int?): ChannelListOrder {
            // Null, unknown codes or unknown strings (in fromValue below) all yield
            // LATEST_LAST_MESSAGE; strings match ignoring case.
            return values().find { integer != null && it.numValue == integer } ?: LATEST_LAST_MESSAGE
        }

        fun fromValue(str: String?): ChannelListOrder {
            return values().find { it.value.equals(str, true) } ?: LATEST_LAST_MESSAGE
        }
    }
}
