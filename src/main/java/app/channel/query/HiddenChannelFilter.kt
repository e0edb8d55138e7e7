/*
 * Parses hidden-channel filter strings, first against current wire names ignoring case, then
 * against the older "unhidden" and "hidden" spellings, defaulting to UNHIDDEN.
 */
package app.channel.query

enum class HiddenChannelFilter(val value: String) {
    ALL("all"),
    UNHIDDEN("unhidden_only"),
    HIDDEN("hidden_only"),
    HIDDEN_ALLOW_AUTO_UNHIDE("hidden_allow_auto_unhide"),
    HIDDEN_PREVENT_AUTO_UNHIDE("hidden_prevent_auto_unhide");

    companion object {
        fun fromValue(value: String?): HiddenChannelFilter {
            return values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: fromLegacyValue(value)
            ?: UNHIDDEN
        }

        private fun fromLegacyValue(value: String?): HiddenChannelFilter? {
            // Legacy names match exactly and are case-sensitive, so "Hidden" matches nothing here
            // and ends as UNHIDDEN.
            return when (value) {
                "unhidden" -> UNHIDDEN
                "hidden" -> HIDDEN
                else -> null
            }
        }
    }
}
