package net.selrelio

import http.HeaderValues

class ParsedHeaders(
    private val headers: NetworkReceiver
) : HeaderValues {

    /**
     * Built once on first use and not synchronized, so concurrent first calls may each build it;
     * insertion order follows header index order.
     */
    private val nameSet: Set<String> by lazy(LazyThreadSafetyMode.NONE) {
        val names = LinkedHashSet<String>(headers.size)
        headers.indices().forEach { index ->
            names += headers.nameAt(index).toString()
        }
        names
    }

    override fun entries(): Set<Map.Entry<String, List<String>>> =
        headers.indices().map { HeaderEntry(it) }.toSet()

    override fun get(name: String): String? = headers.get(name)?.toString()

    override fun isCaseInsensitive(): Boolean = true

    override fun getAll(name: String): List<String>? {
        val values = headers.getAll(name).map { it.toString() }.toList()
        // An absent header yields null rather than an empty list.
        return if (values.isEmpty()) null else values
    }

    override fun names(): Set<String> = nameSet

    /**
     * Each entry covers one index, so a repeated header name gives several entries with one value
     * each.
     */
    private inner class HeaderEntry(
        private val index: Int
    ) : Map.Entry<String, List<String>> {
        override val key: String
            get() = headers.nameAt(index).toString()

        override val value: List<String>
            get() = listOf(headers.valueAt(index).toString())
    }
}
