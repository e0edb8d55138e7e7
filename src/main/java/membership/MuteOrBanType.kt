/*
 * Parses "muted" or "banned" in any letter case, or returns null.
 */
package membership

internal enum class MuteOrBanType(val value: String) {
    MUTED("muted"), BANNED("banned");

    companion object {
        fun fromValue(value: String): MuteOrBanType? =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
