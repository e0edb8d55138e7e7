/*
 * Exposes a parsed CIO header map through Ktor's Headers interface without copying it up front.
 * Each stored name and value is turned into a String only when a method asks for it.
 */
package net.selrelio

import io.ktor.http.Headers
import io.ktor.http.cio.HttpHeadersMap

class ParsedHeaders(
    private val headers: HttpHeadersMap
) : Headers {

    /**
     * Built once, on the first names() call. The LinkedHashSet keeps names in first-seen order and
     * holds a repeated name only once.
     */
    private val nameSet: Set<String> by lazy(LazyThreadSafetyMode.NONE) {
        val names = LinkedHashSet<String>(headers.size)
        (0 until headers.size).forEach { index ->
            names += headers.nameAt(index).toString()
        }
        names
    }

    /**
     * Makes one entry per stored header line, so a name sent twice yields two entries, each
     * holding a single value.
     */
    override fun entries(): Set<Map.Entry<String, List<String>>> =
        (0 until headers.size).map { HeaderEntry(it) }.toSet()

    override fun get(name: String): String? = headers.get(name)?.toString()

    override val caseInsensitiveName: Boolean = true

    override fun getAll(name: String): List<String>? {
        val values = headers.getAll(name).map { it.toString() }.toList()
        // Returns null rather than an empty list when no header has this name.
        return if (values.isEmpty()) null else values
    }

    override fun names(): Set<String> = nameSet

    override fun isEmpty(): Boolean = headers.size == 0

    private inner class HeaderEntry(
        private val index: Int
    ) : Map.Entry<String, List<String>> {
        override val key: String
            get() = headers.nameAt(index).toString()

        override val value: List<String>
            get() = listOf(headers.valueAt(index).toString())
    }
}
