package app.storage

import files.FileHandle
import files.FilePath

/**
 * Owns the handle for its whole life; close releases it.
 */
class FileSink(filePath: FilePath) : BaseSink() {
    private val fileWriter = FileHandle(
        filePath,
        FileHandle.Mode.WriteOnly
    )

    fun write(
        bytes: ByteArray,
        offset: Int,
        length: Int
    ) {
        // Writes length bytes starting at offset in bytes.
        fileWriter.write(bytes, offset, length)
    }

    override fun close() {
        fileWriter.close()
    }
}
