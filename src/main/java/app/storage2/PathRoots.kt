package app.storage2

import android.content.Context
import org.koin.core.component.KoinComponent

object PathRoots : KoinComponent {
    val cacheDirectory: FilePath
        get() {
            // A new FilePath is built on each read.
            return FilePath(context.cacheDir)
        }

    /**
     * Resolved from Koin on each access, so a Context must already be registered.
     */
    private val context: Context
        get() = getKoin().get()
}
