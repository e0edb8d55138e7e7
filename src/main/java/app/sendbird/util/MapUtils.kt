/*
 * One generic helper that writes through map[key], replacing any earlier value.
 */
package app.sendbird.util

object MapUtils {
    /**
     * A null value is stored as is, so the key is present with null.
     */
    fun <K, V> putValue(map: MutableMap<K, V>, key: K, value: V) {
        map[key] = value
    }
}
