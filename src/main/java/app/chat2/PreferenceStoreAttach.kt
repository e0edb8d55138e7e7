/*
 * Requires PreferenceStore.init to have run, since reading context throws IllegalStateException
 * before it.
 */
package app.chat2

import app.cache.PreferenceStore
import cache.ChannelCache

/**
 * Opens [cache] on the application context this store was initialised with, so the cached
 * settings of both stores can be read and cleared together.
 */
internal fun PreferenceStore.attach(cache: ChannelCache) {
    cache.init(context)
}
