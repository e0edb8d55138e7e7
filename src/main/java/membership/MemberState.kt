/*
 * Turns membership state strings into enum constants, ignoring letter case, and checks a state
 * against a MemberStateFilter.
 */
package membership

import app.channel.query.MemberStateFilter

internal enum class MemberState(val value: String) {
    NONE("none"), INVITED("invited"), JOINED("joined"), LEFT("left");

    companion object {
        /**
         * Null or unknown input returns default, which is NONE unless the caller passes another.
         */
        fun fromValue(value: String?, default: MemberState = NONE): MemberState =
            MemberState.values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: default
    }

    internal fun matches(myMemberStateFilter: MemberStateFilter): Boolean = when (myMemberStateFilter) {
        MemberStateFilter.JOINED -> this == JOINED
        // All three invite filters match only INVITED.
        MemberStateFilter.INVITED_BY_NON_FRIEND, MemberStateFilter.INVITED_BY_FRIEND, MemberStateFilter.INVITED -> this == INVITED
        MemberStateFilter.ALL -> true
    }
}
