package app.logging

import android.util.Log
import com.renletro.core.log.LogLevel

/**
 * Converts a [LogLevel] to an [android.util.Log] priority level.
 *
 * @return The corresponding Android log priority as an [Int].
 */
fun LogLevel.toAndroidPriority(): Int {
    // Any level without a direct mapping becomes ASSERT, which the logger writes with Log.wtf.
    return when (this) {
        LogLevel.Verbose -> Log.VERBOSE
        LogLevel.Debug -> Log.DEBUG
        LogLevel.Info -> Log.INFO
        LogLevel.Warn -> Log.WARN
        LogLevel.Error -> Log.ERROR
        else -> Log.ASSERT
    }
}
