package app.json

object PathCollector {
    /**
     * Builds a path from the first [count] stack entries: scopes 1 and 2 add their index,
     * scopes 3 to 5 add their name when one is set.
     */
    fun collectPath(
        count: Int,
        stack: IntArray,
        pathNames: Array<String?>,
        pathIndices: IntArray,
    ): List<Any> {

        val path = mutableListOf<Any>()
        // Entries at or past count are ignored even if the arrays are longer; a count larger than
        // any array throws.
        for (i in 0 until count) {
            val type = stack[i]
            when (type) {
                1, 2 -> {
                    path.add(pathIndices[i])
                }
                // An entry whose name is null adds nothing, so the path can be shorter than count.
                3, 4, 5 -> pathNames[i]?.let { path.add(it) }
            }
        }
        return path
    }
}
