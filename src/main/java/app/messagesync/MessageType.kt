/*
 * Maps wire message-type codes to three message kinds. fromValue accepts extra codes for each kind
 * and returns null for any string it does not recognise.
 */
package app.messagesync

enum class MessageType(val value: String) {
    ADMIN_MESSAGE("ADMM"),
    USER_MESSAGE("MESG"),
    FILE_MESSAGE("FILE");

    companion object {
        fun fromValue(messageType: String): MessageType? {
            return when (messageType) {
                "BRDM", "AEDI", ADMIN_MESSAGE.value -> ADMIN_MESSAGE
                "MEDI", USER_MESSAGE.value -> USER_MESSAGE
                "FILE", "FEDI" -> FILE_MESSAGE
                else -> null
            }
        }
    }
}
