/*
 * Maps search targets to wire names; fromValue ignores case and returns null rather than a default
 * when nothing matches.
 */
package app.channel.query

enum class SearchField(val value: String) {
    MEMBER_NICKNAME("member_nickname"),
    CHANNEL_NAME("channel_name");

    companion object {
        internal fun fromValue(value: String): SearchField? {
            return SearchField.values().find { it.value.equals(value, true) }
        }
    }
}
