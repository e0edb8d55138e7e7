package app.storage2

import android.content.Context
import android.os.Environment
import java.io.File
import org.koin.core.component.KoinComponent

object PathRoots : KoinComponent {
    val cacheDirectory: FilePath
        get() {
            // A new FilePath is built on each read.
            return FilePath(context.cacheDir)
        }

    /**
     * The app's own pictures folder in its private files (shared through the FileProvider's
     * files-path); the camera writes its shots there. Made on first use.
     */
    val pictures = Folder(Environment.DIRECTORY_PICTURES)

    /**
     * The app's private files folder (shared through the FileProvider's files-path).
     */
    fun filesDir(): FilePath = FilePath(context.filesDir)

    class Folder(private val type: String) {
        fun directory(): FilePath = FilePath(File(context.filesDir, type).apply { mkdirs() })
    }

    /**
     * Resolved from Koin on each access, so a Context must already be registered.
     */
    private val context: Context
        get() = getKoin().get()
}
