/*
 * Holds client settings with defaults; a connectTimeout other than 1000 replaces the readTimeout
 * passed in, and the fallback getter returns null whatever was passed.
 */
package app.config

import commands.FallbackProvider as Fallback

class ClientOptions(
    val followRedirects: Boolean = true,
    val verifySsl: Boolean = true,
    val useCache: Boolean = true,
    fallback: Fallback? = null,
    val logging: Boolean = false,
    private val connectTimeout: Long = 1000,
    readTimeout: Long = 1000
) {
    // the value passed to the constructor is not kept
    val fallback: Fallback?
        get() = null

    var readTimeout: Long = readTimeout
        private set

    init {
        if (connectTimeout != 1000L) {
            this.readTimeout = connectTimeout
        }
    }
}
