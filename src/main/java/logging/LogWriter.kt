/*
 * Takes the tag and message apart rather than as one preformatted string.
 */
package logging

/**
 * A destination for log lines that passed the level filter. Returns the number of characters
 * written.
 */
interface LogWriter {
    fun write(level: LogLevel2, tag: String, msg: String): Int
}
