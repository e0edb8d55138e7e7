/*
 * Hidden states by string value; fromValue ignores case and returns UNHIDDEN for unknown or null
 * input.
 */
package app.groupchannel

enum class HiddenState(val value: String) {
    UNHIDDEN("unhidden"),
    HIDDEN_ALLOW_AUTO_UNHIDE("hidden_allow_auto_unhide"),
    HIDDEN_PREVENT_AUTO_UNHIDE("hidden_prevent_auto_unhide");

    companion object {
        fun fromValue(value: String?) = values().find { it.value.equals(value, ignoreCase = true) } ?: UNHIDDEN
    }
}
