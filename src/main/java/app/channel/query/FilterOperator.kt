/*
 * Parses an and/or operator case-insensitively, treating null or unrecognized text as AND.
 */
package app.channel.query

enum class FilterOperator(val value: String) {
    AND("and"),
    OR("or");

    companion object {
        fun fromValue(value: String?): FilterOperator {
            return values().firstOrNull { it.value.equals(value, true) } ?: AND
        }
    }
}
