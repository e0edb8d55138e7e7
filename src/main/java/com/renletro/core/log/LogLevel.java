package com.renletro.core.log;

import Ca.a_2;
import Ca.b_2;

/**
 * 日志等级.
 */
public enum LogLevel {
    /**
     * Declaration order sets the ordinals from Verbose up to None. Reordering changes any
     * comparison by ordinal.
     */
    Verbose(),
    Debug(),
    Info(),
    Warn(),
    Error(),
    None();

    private static final a_2 entries$0 = b_2.a(values());
}
