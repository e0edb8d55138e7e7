/*
 * Helpers that add an entry to a parameter map only when a condition holds, so optional request
 * fields stay out of the map.
 */
package app.util

/**
 * Writers of the query parameter and filter maps that the chat requests build.
 */
object ParamUtils {

    /** Stores the value's text under key; a null value leaves the key absent. */
    fun putIfNotNull(map: MutableMap<String, String>, key: String, value: Any?) {
        // toString turns numbers and booleans into text, so a value of 20 is stored as "20".
        if (value != null) map[key] = value.toString()
    }

    /** Stores the value under key only when the predicate holds for it. */
    fun <V, T : V> putIf(map: MutableMap<String, V>, key: String, value: T, predicate: (T) -> Boolean) {
        // T is bounded by V, so the predicate can take the narrower type while the map keeps the
        // wider one.
        if (predicate(value)) map[key] = value
    }
}
