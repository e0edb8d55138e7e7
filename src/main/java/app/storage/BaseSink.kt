package app.storage

import java.io.Closeable

/**
 * A destination for bytes that holds a resource until it is closed, so it can be used with `use`.
 */
abstract class BaseSink : Closeable
