/*
 * Parses the connection settings once, at construction, into read-only values. Each number is read
 * through one of two helpers, which return the default for a missing or non-numeric key. A null
 * JSON object gives every default.
 */
package connection.state

import com.google.gson.JsonObject

/**
 * The connection settings a LOGI answer carries. Times are given in seconds and kept in
 * milliseconds; a missing value keeps its default.
 */
class CacheStore(json: JsonObject? = null) {
    /** How often a ping goes out while connected. */
    val pingInterval: Long = json.seconds("ping_interval", 15L) * 1000L

    /** How long to wait for the pong (any inbound frame) after a ping. */
    val pongTimeout: Long = json.seconds("pong_timeout", 5L) * 1000L

    /** How long a login may take before it counts as failed. */
    val loginTimeout: Long = json.seconds("login_timeout", 10L) * 1000L

    /** How long the socket stays open after the app went to the background. */
    private val backgroundDisconnectionDelay: Long = json.seconds("bc_duration", 0L) * 1000L

    fun getBackgroundDelay(): Long = backgroundDisconnectionDelay

    /** How many API calls the background message sync may have running at once. */
    private val concurrentCallLimit: Int = json.seconds("concurrent_call_limit", 1L).toInt()

    /** How long a failed message sync call waits before it is tried again (given in seconds, may be a fraction). */
    private val backOffDelay: Long = (json.fraction("back_off_delay", 0.5) * 1000L).toLong()

    /**
     * Read through the seconds helper, but the value is a plain count with a default of 1.
     */
    fun getMaxApiCall(): Int = concurrentCallLimit

    /**
     * In milliseconds: the default 0.5 s becomes 500.
     */
    fun retryDelay(): Long = backOffDelay

    private companion object {
        /**
         * For example, ping_interval 15 becomes 15 * 1000 = 15000 ms. A string "15" or a JSON null
         * is not a number, so it gives the default.
         */
        fun JsonObject?.seconds(key: String, default: Long): Long {
            val element = this?.get(key)
            if (element == null || !element.isJsonPrimitive || !element.asJsonPrimitive.isNumber) return default
            return element.asLong
        }

        fun JsonObject?.fraction(key: String, default: Double): Double {
            val element = this?.get(key)
            if (element == null || !element.isJsonPrimitive || !element.asJsonPrimitive.isNumber) return default
            return element.asDouble
        }
    }
}
