/*
 * Maps a server service name to a known service, or to null.
 */
package model

/**
 * A service a chat session key is good for, as the server names it in "services".
 */
enum class ServiceType(val value: String) {
    /**
     * The name is matched exactly, so "Chat" or "CHAT" gives null from fromValue.
     */
    Chat("chat");

    companion object {
        /** Null for a name this client does not know. */
        fun fromValue(value: String): ServiceType? = entries.firstOrNull { it.value == value }
    }
}
