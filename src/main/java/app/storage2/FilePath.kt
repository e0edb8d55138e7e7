/*
 * Wraps java.io.File. The child constructor joins the parent's absolute path with a relative name.
 */
package app.storage2

import java.io.File
import java.io.IOException

class FilePath(private val file: File) {
    constructor(value: String) : this(File(value))

    constructor(parent: FilePath, value: String) : this(File(parent.getAbsolutePath2(), value))

    fun mkdirs() {
        // File.mkdirs returns false when the directory already exists, so this throws in that
        // case; ensureExists calls it only when exists() is false.
        if (!file.mkdirs()) {
            throw IOException("Could not create directory: ${getName2()}")
        }
    }

    fun delete() {
        // deleteRecursively also removes the directory's contents.
        file.deleteRecursively()
    }

    fun exists(): Boolean {
        return file.exists()
    }

    fun getAbsolutePath2(): String {
        return file.absolutePath
    }

    fun getName2(): String {
        return file.name
    }

    /**
     * The last segment of the path.
     */
    val name: String
        get() = getName2()

    fun path(): String = getAbsolutePath2()

    override fun toString(): String {
        return getAbsolutePath2()
    }
}
