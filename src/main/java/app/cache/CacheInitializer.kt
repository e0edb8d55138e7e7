/*
 * Makes the folder for the cache database file; an existing folder is left alone, and a null
 * parent skips the call.
 */
package app.cache

import android.content.Context
import channel.cache.LocalCacheManager

/**
 * Prepares the place of the local cache before the database is opened: the folder its database
 * file lives in exists afterwards.
 */
object CacheInitializer {
    fun init(context: Context) {
        context.getDatabasePath(LocalCacheManager.DATABASE_NAME).parentFile?.mkdirs()
    }
}
