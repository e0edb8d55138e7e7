/*
 * Lists the four effects a channel change can have on a loaded list.
 */
package message.collection

/**
 * What a changed channel does to a loaded channel list: join it, update its entry, leave it, or
 * nothing.
 */
enum class ChannelChangeType {
    ADD,
    UPDATE,
    DELETE,
    NONE,
}
