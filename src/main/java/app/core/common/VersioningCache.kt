/*
 * Keeps a keyed cache in which every entry carries the timestamp it was written at, so any write
 * stamped at or before the stored one is dropped. An entry holds either a value or an empty
 * marker. fetch turns missing or stale keys into empty markers stamped with the request time and
 * schedules their removal. syncWith reconciles the cache with a full data set. One lock guards the
 * map, and the batch methods hold it while calling the single-key ones, which works because JVM
 * monitors are reentrant.
 */
package app.core.common

import java.util.concurrent.TimeUnit

class VersioningCache {

    // Mutable state ----------------------------------------------------------------------------------------------------

    private val lock = Any()
    /**
     * Holds both values and empty markers; snapshot and peekValue read only the value holders.
     */
    private val entries = mutableMapOf<Any, DataHolder>()

    // Implementation ---------------------------------------------------------------------------------------------------

    private sealed class DataHolder(val updatedAt: Long) {
        // Marks a key as fetched at updatedAt with no value; until expireEntry drops it, it
        // rejects any put stamped at or before that time.
        class EmptyHolder(updatedAt: Long) : DataHolder(updatedAt)
        class NonEmptyDataHolder(val value: Any?, updatedAt: Long) : DataHolder(updatedAt) {
            override fun toString(): String {
                return "NonEmptyDataHolder(value=$value, updatedAt=$updatedAt)"
            }
        }

        override fun toString(): String {
            return "DataHolder(updatedAt=$updatedAt)"
        }
    }

    /**
     * Runs on the scheduler after fetch and removes the key only if it still holds an empty
     * marker, so a value written in the meantime survives.
     */
    private fun expireEntry(key: Any) {
        synchronized(lock) {
            val current = entries[key] ?: return
            if (current is DataHolder.EmptyHolder) {
                entries.remove(key)
            }
        }
    }

    companion object {
        /**
         * A missing entry counts as expired; otherwise an entry stamped 4 is expired against
         * threshold 5 but not against 4.
         */
        private fun isExpired(dataHolder: DataHolder?, threshold: Long): Boolean =
            when (dataHolder) {
                null -> true
                else -> dataHolder.updatedAt < threshold
            }
    }

    // Methods ----------------------------------------------------------------------------------------------------------

    fun snapshot(): Map<Any, Any?> {
        return synchronized(lock) {
            buildMap {
                for ((key, dataHolder) in this@VersioningCache.entries) {
                    val value = dataHolder as? DataHolder.NonEmptyDataHolder ?: continue
                    put(key, value.value)
                }
            }
        }
    }

    fun peekValue(key: Any): Any? {
        return (synchronized(lock) { entries[key] } as? DataHolder.NonEmptyDataHolder)?.value
    }

    /**
     * Folds to the largest stamp across all entries, empty markers included, or 0 when the map is
     * empty.
     */
    fun latestUpdatedAt(): Long {
        return synchronized(lock) {
            entries.entries.fold<MutableMap.MutableEntry<Any, DataHolder>, Long?>(null) { l: Long?, entry ->
                val dataHolder = entry.value
                val index = dataHolder.updatedAt
                when {
                    l == null || l < index -> index
                    else -> l
                }
            } ?: 0
        }
    }

    /**
     * Returns true only when the visible value changed: a new key with a non-null value, an empty
     * marker replaced by a non-null value, or a different value. Example: with an entry stored at
     * 5, a put at 5 or at 4 is rejected and returns false.
     */
    fun putWithTimestamp(
        key: Any,
        value: Any?,
        updatedAt: Long
    ): Boolean {
        return synchronized<Boolean>(lock) {
            val current = entries[key]
            when {
                current == null -> {
                    entries[key] = DataHolder.NonEmptyDataHolder(
                        value = value,
                        updatedAt = updatedAt
                    )
                    value != null
                }
                current.updatedAt >= updatedAt -> {
                    false
                }
                else -> {
                    entries[key] = DataHolder.NonEmptyDataHolder(
                        value = value,
                        updatedAt = updatedAt
                    )
                    (current is DataHolder.EmptyHolder && value != null) ||
                        (current is DataHolder.NonEmptyDataHolder && value != current.value)
                }
            }
        }
    }

    /**
     * Applies every pair at the same stamp under one lock and returns the previous non-null value
     * of each key whose put reported a change.
     */
    fun putAllNew(
        data: Map<Any, Any>,
        updatedAt: Long
    ): Map<Any, Any> {
        return buildMap {
            val appliedData = data.toMap()
            synchronized(lock) {
                for ((key, value) in appliedData) {
                    val old = peekValue(key)
                    val updated = putWithTimestamp(key = key, value = value, updatedAt = updatedAt)
                    if (updated && old != null) {
                        put(key, old)
                    }
                }
            }
        }
    }

    /**
     * Returns the previous value only when the entry was stale. For example, a stored (v, 3)
     * fetched at 5 yields v and leaves an empty marker at 5; a second fetch at 5 finds that marker
     * fresh and yields null.
     */
    fun fetch(key: Any, updatedAt: Long): Any? {
        val dataHolder: DataHolder?
        val isExpired: Boolean
        synchronized(lock) {
            dataHolder = entries[key]
            isExpired = isExpired(dataHolder = dataHolder, threshold = updatedAt)
            if (isExpired) {
                entries[key] = DataHolder.EmptyHolder(
                    updatedAt = updatedAt
                )
                // The delay lets the empty marker go on rejecting older writes for a while before
                // expireEntry clears it.
                Schedulers.getExecutor().schedule(
                    Runnable { expireEntry(key) },
                    Schedulers.getDefaultTimeoutMillis(),
                    TimeUnit.MILLISECONDS
                )
            }
        }

        return when {
            isExpired && dataHolder is DataHolder.NonEmptyDataHolder -> dataHolder.value
            else -> null
        }
    }

    /**
     * Collects the non-null fetch results; keys already fresh at updatedAt are left out.
     */
    fun fetchAll(keys: Collection<Any>, updatedAt: Long): Map<Any, Any?> {
        val keyList = keys.toList()
        return buildMap {
            synchronized(lock) {
                for (key in keyList) {
                    val value = fetch(
                        key = key,
                        updatedAt = updatedAt
                    )
                    if (value != null) {
                        put(
                            key = key,
                            value = value
                        )
                    }
                }
            }
        }
    }

    /**
     * Entries stamped before updatedAt are removed when their key is in data, so they are
     * rewritten as new keys; otherwise they are turned into empty markers. Entries stamped at or
     * after updatedAt stay and reject the incoming value.
     */
    fun syncWith(data: Map<Any, Any>, updatedAt: Long) {
        val appliedData = data.toMap()
        synchronized(lock) {
            entries.entries
                .toList()
                .forEach { (key, dataHolder) ->
                    if (dataHolder.updatedAt >= updatedAt) return@forEach
                    if (key in data) {
                        entries.remove(key)
                    } else {
                        fetch(key = key, updatedAt = updatedAt)
                    }
                }

            appliedData.forEach { (key, value) ->
                putWithTimestamp(
                    key = key,
                    value = value,
                    updatedAt = updatedAt
                )
            }
        }
    }

    override fun toString(): String {
        return "VersioningCache(delegate=${snapshot()})"
    }
}
