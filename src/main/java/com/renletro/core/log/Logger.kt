/*
 * Declares a configured level and a log call per message; tag and throwable may be null.
 */
package com.renletro.core.log

interface Logger {

    /**
     * This is the level set on the logger. log receives each message's own level separately.
     */
    val level: LogLevel

    fun log(level: LogLevel, tag: String?, message: String, throwable: Throwable?)
}
