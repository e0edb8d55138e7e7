/*
 * Member roles by string value; unknown or null input resolves to NONE.
 */
package app.groupchannel

enum class MemberRole(val value: String) {
    NONE("none"),
    OPERATOR("operator");

    companion object {
        fun fromValue(value: String?) = values().find { it.value.equals(value, ignoreCase = true) } ?: NONE
    }
}
