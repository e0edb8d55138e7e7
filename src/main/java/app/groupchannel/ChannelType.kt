/*
 * Three channel kinds with string values; fromValue ignores case and defaults to GROUP for unknown
 * or null.
 */
package app.groupchannel

enum class ChannelType(val value: String) {
    OPEN("open"),
    GROUP("group"),
    FEED("feed");

    companion object {
        fun fromValue(type: String?) =
            values().firstOrNull { it.value.equals(type, ignoreCase = true) } ?: GROUP
    }
}
