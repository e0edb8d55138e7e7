/*
 * Writes byte ranges to a file opened write-only through RandomFile, and closes that file when the
 * sink closes.
 */
package app.storage

import app.storage2.FilePath
import app.storage2.RandomFile

class FileSink(filePath: FilePath) : BaseSink() {
    private val fileWriter = RandomFile(
        filePath,
        RandomFile.AccessMode.WriteOnly
    )

    fun write(
        bytes: ByteArray,
        offset: Int,
        length: Int
    ) {
        fileWriter.write(bytes, offset, length)
    }

    override fun close() {
        fileWriter.close()
    }
}
