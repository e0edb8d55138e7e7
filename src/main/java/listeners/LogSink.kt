/*
 * Ordered from most to least verbose, with NONE last.
 */
package listeners

/**
 * The log levels an app can choose for the chat client's log output.
 */
enum class LogSink {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    NONE,
}
