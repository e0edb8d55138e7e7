/*
 * Fans each log call out to every registered Logger, and each handler drops entries below its own
 * level. Handlers live in one shared mutable list, also reachable through loggers, so adding to it
 * affects all later calls.
 */
package com.renletro.core.log

object Log {

    private val handlers = mutableListOf<Logger>()

    private fun dispatch(
        level: LogLevel,
        throwable: Throwable? = null,
        tag: String? = null,
        message: String? = null
    ) {
        handlers.forEach { handler ->
            if (level >= handler.level) {
                // A throwable's stack trace wins over the message, and with neither an empty
                // string is sent.
                val text = throwable?.stackTraceToString() ?: message ?: ""
                // Without an explicit tag, the caller's file and line become the tag.
                handler.log(level, tag ?: callerLocation(), text, throwable)
            }
        }
    }

    fun error(throwable: Throwable) =
        dispatch(LogLevel.Error, throwable = throwable)

    fun warnWithThrowable(throwable: Throwable) =
        dispatch(LogLevel.Warn, throwable = throwable)

    fun warn(message: String) =
        dispatch(LogLevel.Warn, message = message)

    fun info(message: String) =
        dispatch(LogLevel.Info, message = message)

    fun debug(message: String) =
        dispatch(LogLevel.Debug, message = message)

    fun debugWithTag(tag: String, message: String) =
        dispatch(LogLevel.Debug, tag = tag, message = message)

    fun getHandlers(): List<Logger> = handlers

    // Names used by the app's classes.

    /** The handlers themselves; loggers added here receive every later entry. */
    val loggers: MutableList<Logger>
        get() = handlers

    fun d(message: String) = debug(message)

    fun d(tag: String, message: String) = debugWithTag(tag, message)

    fun e(throwable: Throwable) = error(throwable)

    fun e(message: String) =
        dispatch(LogLevel.Error, message = message)

    fun log(message: String) = warn(message)
}
