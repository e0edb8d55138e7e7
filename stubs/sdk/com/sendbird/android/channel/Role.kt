// Stands in for the chat SDK's public type com.sendbird.android.channel.Role.
package com.sendbird.android.channel

/** A user's role in a channel, as the server names it in "role". */
enum class Role(val value: String) {
    OPERATOR("operator"), NONE("none");

    companion object {
        /** Unknown or missing values are NONE. */
        fun from(value: String?): Role = values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: NONE
    }
}
