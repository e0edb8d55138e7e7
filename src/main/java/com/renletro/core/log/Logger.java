/*
 * Logging sink that reports its level and takes a level, message, tag and throwable per call.
 */
package com.renletro.core.log;

public interface Logger {

    LogLevel getLevel();

    void log(LogLevel level, String message, String tag, Throwable throwable);
}
