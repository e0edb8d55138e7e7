/*
 * Maps public and private channel filters to wire strings; fromValue ignores case and returns ALL
 * for null or unknown text.
 */
package app.channel.query

enum class PublicChannelFilter(val value: String) {
    ALL("all"),
    PUBLIC("public"),
    PRIVATE("private");

    companion object {
        fun fromValue(value: String?): PublicChannelFilter {
            return PublicChannelFilter.values().firstOrNull { it.value.equals(value, ignoreCase = true) }
            ?: ALL
        }
    }
}
