package app.storage2

/**
 * This only builds a path and never touches the disk.
 */
fun FilePath.resolve(value: String): FilePath {
    return FilePath(this, value)
}
