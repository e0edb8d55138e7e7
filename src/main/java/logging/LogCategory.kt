/*
 * Every tag starts with Chat, so one log filter on that prefix catches all areas; tag() returns
 * the private value unchanged.
 */
package logging

/**
 * The area a log line comes from; each area writes under its own tag.
 */
enum class LogCategory(private val value: String) {
    DEFAULT("Chat"),
    API("Chat-API"),
    AUTO_RESENDER("Chat-AutoResender"),
    CHANNEL_SYNC("Chat-ChannelSync"),
    CONNECTION("Chat-Connection"),
    DB("Chat-DB"),
    MESSAGE_SYNC("Chat-MessageSync"),
    PINGER("Chat-Pinger");

    fun tag(): String = value
}
