/*
 * Opens a RandomAccessFile at a FilePath's absolute path. WriteOnly and ReadWrite both open in
 * "rw" mode, which creates the file if it does not exist.
 */
package app.storage2

import java.io.RandomAccessFile

class RandomFile(path: FilePath, mode: AccessMode) {
    enum class AccessMode {
        ReadOnly,
        WriteOnly,
        ReadWrite
    }

    private final val file = RandomAccessFile(path.getAbsolutePath2(), when (mode) {
        AccessMode.ReadOnly -> "r"
        AccessMode.WriteOnly, AccessMode.ReadWrite -> "rw"
    })

    fun close() {
        file.close()
    }

    fun length(): Int {
        return file.length().toInt()
    }

    fun write(bytes: ByteArray, offset: Int, length: Int) {
        file.write(bytes, offset, length)
    }
}
