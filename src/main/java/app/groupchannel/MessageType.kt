/*
 * Message kinds, each paired with a short string code.
 */
package app.groupchannel

enum class MessageType(val value: String) {
    ALL(""),
    USER("MESG"),
    FILE("FILE"),
    ADMIN("ADMM");

    companion object
}
