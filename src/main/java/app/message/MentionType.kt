/*
 * Mention targets with their wire values; unknown or null values parse as USERS.
 */
package app.message

enum class MentionType(val value: String) {
    USERS("users"),
    CHANNEL("channel");

    companion object {

        fun fromValue(value: String?): MentionType {
            return MentionType.values().find {
                it.value.equals(value, ignoreCase = true)
            } ?: USERS
        }
    }
}
