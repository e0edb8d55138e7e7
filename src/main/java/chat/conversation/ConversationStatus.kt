/*
 * Maps the status strings found in conversation JSON to enum constants, and value holds the exact
 * string that the serializer writes back.
 */
package chat.conversation

enum class ConversationStatus(val value: String){
    OPEN("open"),
    CLOSED("closed");


    companion object {
        // Unknown values fall back to OPEN
        @JvmStatic
        internal fun from(s: String): ConversationStatus {
            // The match is exact and case-sensitive.
            return ConversationStatus.values().find { it.value == s } ?: OPEN
        }
    }
}
