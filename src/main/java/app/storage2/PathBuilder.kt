package app.storage2

/**
 * This only builds a path and never touches the disk.
 */
fun FilePath.resolve(value: String): FilePath {
    return FilePath(this, value)
}

/**
 * Makes this directory and its parents unless it already exists.
 */
fun FilePath.ensureExists() {
    if (!exists()) mkdirs()
}

object PathBuilder {
    /**
     * The file named [name] inside [directory]; like [resolve], nothing is created on disk.
     */
    fun create(directory: FilePath, name: String): FilePath = directory.resolve(name)
}
