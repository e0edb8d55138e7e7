/*
 * Opens the file at the FilePath's path() as a buffered kotlinx-io Source; the caller must close
 * it.
 */
package app.text.extensions

import app.storage2.FilePath
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem

fun FilePath.toKotlinType() = path().let(::Path).let(SystemFileSystem::source).buffered()
