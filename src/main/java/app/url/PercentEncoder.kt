/*
 * Percent-encodes a string's UTF-8 bytes, keeping letters, digits and - . _ ~ as they are, and
 * writing every other byte as % plus two uppercase hex digits.
 */
package app.url

fun String.encode(): String {
    val result = StringBuilder()
    for (c in encodeToByteArray()) {
        val i = c.toInt() and 0xFF
        if (isUnreserved(i)) {
            result.append(i.toChar())
        } else {
            result.append(i.toPercentHex())
        }
    }
    return result.toString()
}

private fun isUnreserved(char: Int): Boolean {
    return char in 'a'.code..'z'.code ||
        char in 'A'.code..'Z'.code ||
        char in '0'.code..'9'.code ||
        char == '-'.code ||
        char == '.'.code ||
        char == '_'.code ||
        char == '~'.code
}

private fun Int.toPercentHex(): String {
    val string = toString(16).uppercase()
    // Byte 10 gives "A", which is padded to %0A.
    return "%" + string.run { if (length == 1) "0$this" else this }
}
