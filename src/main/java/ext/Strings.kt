package ext

// First letter of every part separated by a dash or a space
fun String.initials(): String = splitAndJoin('-', ' ')

private fun String.splitAndJoin(vararg separators: Char): String {
    // Empty parts from repeated separators are dropped, e.g. "Jean--Luc  Picard" gives "JLP".
    return if (this.isNotEmpty()) {
        this.split(*separators)
            .filter { it.isNotEmpty() }
            .map { it.first() }
            .toCharArray()
            .concatToString()
    } else ""
}
