/*
 * hash and hashOf give the same result, deepHashCode over the argument array, so order counts: (1,
 * 2) and (2, 1) hash differently.
 */
package app.core.common

import java.util.Arrays

/**
 * Hash codes for value classes; null values hash as 0 and arrays by their contents.
 */
object HashUtils {
    @JvmStatic
    fun hash(vararg values: Any?): Int = Arrays.deepHashCode(values)

    /** The hash of a single key, the key's own hashCode (0 for null). */
    @JvmStatic
    fun hashKey(key: Any?): Int = key?.hashCode() ?: 0

    @JvmStatic
    fun hashOf(vararg values: Any?): Int = hash(*values)
}
