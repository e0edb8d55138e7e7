/*
 * Writes messages to the Android log at the priority mapped from their level. Short messages go
 * out as one entry under a fixed tag, with the caller's tag placed in the text. Longer ones are
 * split at newlines and cut into chunks of at most maxLength characters, each logged under the
 * caller's tag.
 */
package app.logging

import android.util.Log
import com.renletro.core.log.LogLevel
import com.renletro.core.log.Logger
import kotlin.math.min

internal class AndroidLogger(
    override val level: LogLevel = LogLevel.Verbose,
    private val maxLength: Int = 4000
) : Logger {

    override fun log(level: LogLevel, tag: String?, message: String, throwable: Throwable?) {
        val priority = level.toAndroidPriority()
        if (message.length < maxLength) {
            if (priority == Log.ASSERT) {
                Log.wtf("Logger", "$tag $message")
            } else {
                Log.println(priority, "Logger", "($tag) $message")
            }
            return
        }

        // Split by lines, then ensure each line can fit into Log's maximum length.
        val messageLength = message.length
        var i = 0
        while (i < messageLength) {
            var newline = message.indexOf('\n', i)
            newline = if (newline != -1) newline else messageLength
            do {
                // A chunk ends at the newline or maxLength past i, whichever comes first. With
                // maxLength 4000, a 9000-character line logs 0–4000, 4000–8000 and 8000–9000.
                val end = min(newline, i + maxLength)
                val part = message.substring(i, end)

                if (priority == Log.ASSERT) {
                    Log.wtf(tag, part)
                } else {
                    Log.println(priority, tag, part)
                }

                i = end
            } while (i < newline)
            // Steps past the newline character so it is not logged.
            i++
        }
    }
}
