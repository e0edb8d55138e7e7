/*
 * Maps a case-insensitive string to one of five channel filters, with ALL as the default.
 */
package app.groupchannel

enum class ChannelFilter(val value: String) {

    ALL("all"),

    SUPER_CHANNEL_ONLY("super"),

    BROADCAST_CHANNEL_ONLY("broadcast_only"),

    EXCLUSIVE_CHANNEL_ONLY("exclusive_only"),

    NONSUPER_CHANNEL_ONLY("nonsuper");


    companion object {
        /**
         * Matches the value ignoring case; falls back to ALL when nothing matches.
         */
        fun fromValue(filterValue: String?): ChannelFilter {
            for (channelFilter in values()) {
                // Ignore-case equality is false for a null filterValue, so null and unknown
                // strings both reach the ALL return.
                if (channelFilter.value.equals(filterValue, true)) {
                    return channelFilter
                }
            }
            return ALL
        }
    }
}
