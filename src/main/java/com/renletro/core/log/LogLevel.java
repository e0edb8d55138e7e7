/*
 * Six log levels in declared order from Verbose to None, with Kotlin enum entries built once from
 * values().
 */
package com.renletro.core.log;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 日志等级.
 */
public enum LogLevel {
    Verbose(),
    Debug(),
    Info(),
    Warn(),
    Error(),
    None();

    private static final EnumEntries entries$0 = EnumEntriesKt.enumEntries(values());
}
