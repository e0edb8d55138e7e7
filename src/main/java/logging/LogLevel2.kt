package logging

import listeners.LogSink

/**
 * Log levels, compared by [order] rather than by declaration position.
 */
enum class LogLevel2(
    /**
     * Position in the level hierarchy; a level is logged when its order is at least the
     * order of the minimum level.
     */
    val order: Int,
) {
    /**
     * isLoggable compares these order values, not declaration position. NONE at Int.MAX_VALUE
     * stays above every other order.
     */
    INTERNAL(0),
    DEV(1),
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),

    // At this point any comparisons against NONE should yield false,
    // which is how we disable logging.
    NONE(Int.MAX_VALUE);

    /**
     * INTERNAL, DEV and VERBOSE all map to VERBOSE, so a round trip through fromExternalLevel
     * returns VERBOSE for all three.
     */
    fun toExternalLevel(): LogSink =
        when (this) {
            INTERNAL, DEV, VERBOSE -> LogSink.VERBOSE
            DEBUG -> LogSink.DEBUG
            INFO -> LogSink.INFO
            WARN -> LogSink.WARN

            ERROR -> LogSink.ERROR
            LogLevel2.NONE -> LogSink.NONE
        }

    companion object {
        /**
         * With no else branch, a new LogSink constant fails to compile until it is mapped here.
         */
        fun fromExternalLevel(level: LogSink): LogLevel2 {
            return when (level) {
                LogSink.VERBOSE -> VERBOSE
                LogSink.DEBUG -> DEBUG
                LogSink.INFO -> INFO
                LogSink.WARN -> WARN
                LogSink.ERROR -> ERROR
                LogSink.NONE -> NONE
            }
        }
    }
}
