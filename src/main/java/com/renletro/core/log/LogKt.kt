package com.renletro.core.log

// File and line of the first stack frame outside the logging package.
internal fun callerLocation(): String =
    Throwable().stackTrace.firstOrNull { it.className.startsWith("com.renletro.core.log") == false }
        ?.let { "${it.fileName}:${it.lineNumber}" }
        ?: "null"
