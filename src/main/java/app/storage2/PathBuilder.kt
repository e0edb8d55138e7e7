package app.storage2

/**
 * This only builds a path and never touches the disk.
 */
fun FilePath.resolve(value: String): FilePath {
    return FilePath(this, value)
}

object PathBuilder {
    /**
     * The file named [name] inside [directory]; like [resolve], nothing is created on disk.
     */
    fun create(directory: FilePath, name: String): FilePath = directory.resolve(name)
}
