/*
 * Names member-state filters with wire strings, parsed case-insensitively with ALL as fallback.
 */
package app.channel.query

enum class MemberStateFilter(val value: String) {
    ALL("all"),
    INVITED("invited_only"),
    INVITED_BY_FRIEND("invited_by_friend"),
    INVITED_BY_NON_FRIEND("invited_by_non_friend"),
    JOINED("joined_only");

    /**
     * Drops the "_only" suffix for INVITED and JOINED, giving "invited" and "joined"; other values
     * keep their full string.
     */
    internal val valueWithoutOnly: String
        get() {
            return when (this) {
                INVITED -> "invited"
                JOINED -> "joined"
                else -> value
            }
        }

    companion object {
        fun fromValue(value: String?): MemberStateFilter {
            return values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: ALL
        }
    }
}
