/*
 * Maps filter type strings to constants. The lookup ignores case and falls back to UNKNOWN for
 * null or unmatched text; for example, "Regex" gives REGEX.
 */
package app.messagesync

enum class FieldType(val value: String) {
    NUMBER("number"),
    ENUM("enum"),
    TEXT("text"),
    REGEX("regex"),
    DECIMAL_PLACE("decimal_place"),
    UNKNOWN("unknown");

    companion object {
        fun fromValue(value: String?): FieldType {
            for (type in values()) {
                if (type.value.equals(value, true)) {
                    return type
                }
            }
            return UNKNOWN
        }
    }
}
