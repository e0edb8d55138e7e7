/*
 * Keeps a channel's metadata as last-writer-wins per key. Every change goes through put, which
 * drops it when the key already holds a newer time. A deleted key is kept as an entry with a null
 * value rather than removed, so an older write arriving later cannot bring it back. Every public
 * method locks the instance, so replace, upsert and delete may come from several threads.
 */
package app.core.common

/**
 * A channel's metadata as the events bring it: each key remembers the time of its last change, so a
 * change older than the one already applied to that key is dropped. [ts] is the time of the latest
 * change applied.
 */
class CachedMetaData {
    private class Entry(val value: String?, val ts: Long)

    private val entries = HashMap<String, Entry>()

    @get:Synchronized
    var ts: Long = 0L
        private set

    /** The live key-value pairs (deleted keys are left out). */
    @Synchronized
    fun getMap(): Map<String, String> =
        entries.mapNotNull { (key, entry) -> entry.value?.let { key to it } }.toMap()

    /** The whole metadata as of [ts]: keys missing from [metaData] are deleted, unless changed later. */
    @Synchronized
    fun replace(metaData: Map<String, String>, ts: Long) {
        entries.keys.filter { it !in metaData }.forEach { put(it, null, ts) }
        metaData.forEach { (key, value) -> put(key, value, ts) }
    }

    @Synchronized
    fun upsert(metaData: Map<String, String>, ts: Long) {
        metaData.forEach { (key, value) -> put(key, value, ts) }
    }

    @Synchronized
    fun delete(keys: List<String>, ts: Long) {
        keys.forEach { put(it, null, ts) }
    }

    private fun put(key: String, value: String?, ts: Long) {
        val current = entries[key]
        // Equal times overwrite. For example, if key "a" was set at ts 10, an upsert at ts 5 is
        // ignored but another at ts 10 replaces it.
        if (current != null && current.ts > ts) return
        entries[key] = Entry(value, ts)
        if (ts > this.ts) this.ts = ts
    }

    @Synchronized
    override fun toString(): String = "CachedMetaData(map=${getMap()}, ts=$ts)"
}
