/*
 * Holds URI components as a value and renders them as text lazily, on first toString. Blank
 * authority, path or fragment parts are left out of the output.
 */
package app.common

data class Uri2(
    val protocol: String,
    val host: String?,
    val port: Int?,
    val path: String?,
    val fragment: String?,
) {

    private val authority: String? = if (port != null) "$host:$port" else host

    /**
     * Computed once and cached; the constructor properties never change, so the cached text stays
     * valid.
     */
    private val lazyValue: Lazy<String> = lazy {
        // The capacity counts ':' after the protocol, "//" for the authority and '#' for the
        // fragment.
        buildString(
            capacity = this@Uri2.protocol.length + 1 +
                (authority?.takeIf(CharSequence::isNotBlank)?.let { it.length + 2 } ?: 0) +
                this@Uri2.path.orEmpty().length +
                (this@Uri2.fragment?.let { it.length + 1 } ?: 0)
        ) {
            append(this@Uri2.protocol)
            append(":")
            // A trailing slash is added only when there is an authority but neither path nor fragment.
            var needsSuffix = authority?.takeIf(CharSequence::isNotBlank)?.also { append("//${this@Uri2.authority}") } != null
            needsSuffix = this@Uri2.path?.takeIf(CharSequence::isNotBlank)?.also { append(this@Uri2.path) } == null && needsSuffix
            needsSuffix = this@Uri2.fragment?.takeIf(CharSequence::isNotBlank)?.also { append("#${this@Uri2.fragment}") } == null && needsSuffix

            if (needsSuffix) {
                append('/')
            }
        }
    }

    private val value: String
        get() = lazyValue.value

    override fun toString(): String = value
}
