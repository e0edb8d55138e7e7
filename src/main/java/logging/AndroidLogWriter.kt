/*
 * Sends one log message to the Android log as a run of lines. write cuts the text into consecutive
 * slices and passes each slice, with its position, to one ChunkPrinter shared by every writer. The
 * printer labels each slice after the first and calls the Log method for the level. The values
 * those calls return are summed and returned.
 */
package logging

import android.util.Log
import java.util.Locale

/**
 * Writes the log event to the Android log, splitting the content into chunks of at most
 * [MAX_BYTES_PER_LINE] characters and sending a series of log lines.
 */
class AndroidLogWriter : LogWriter {
    override fun write(level: LogLevel2, tag: String, msg: String): Int {
        var lengthWritten = 0
        var index = 0
        var chunkIndex = 0
        while (index < msg.length) {
            // Slices are measured in chars of msg, so a 4500-char message gives slices of 2000,
            // 2000 and 500, numbered 0, 1 and 2. An empty msg skips the loop, logs nothing and
            // returns 0.
            val bytes = Math.min(msg.length - index, MAX_BYTES_PER_LINE)
            lengthWritten += chunker.print(level, tag, msg, index, bytes, chunkIndex)
            ++chunkIndex
            index = index + bytes
        }
        return lengthWritten
    }

    private class ChunkPrinter {
        fun print(
            level: LogLevel2,
            tag: String?,
            msg: String,
            startingIndex: Int,
            numBytes: Int,
            chunkId: Int,
        ): Int {
            val builder = StringBuilder()
            if (chunkId > 0) {
                // The label comes on top of the slice, so the second line of that example reads
                // "Cont(1) " followed by 2000 chars.
                builder.append(String.format(Locale.US, "Cont(%d) ", chunkId))
            }
            builder.append(msg.substring(startingIndex, startingIndex + numBytes))
            // NONE matches no branch and ends in IllegalArgumentException.
            return when (level) {
                LogLevel2.VERBOSE -> Log.v(tag, builder.toString())
                LogLevel2.DEBUG, LogLevel2.DEV, LogLevel2.INTERNAL -> Log.d(tag, builder.toString())
                LogLevel2.INFO -> Log.i(tag, builder.toString())
                LogLevel2.WARN -> Log.w(tag, builder.toString())
                LogLevel2.ERROR -> Log.e(tag, builder.toString())
                else -> throw IllegalArgumentException(String.format("unexpected level %s in print.", level))
            }
        }
    }

    companion object {
        private const val MAX_BYTES_PER_LINE = 2000
        private val chunker = ChunkPrinter()
    }
}
