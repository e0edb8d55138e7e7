// Stand-in for the clinic's servers, for this machine only: a small multipart/form-data reader.
// It keeps part bodies as bytes and reads name and filename from every Content-Disposition line
// of a part (the app sends the filename in a Content-Disposition value of its own).
package stubserver

class FormPart(val headers: List<Pair<String, String>>, val body: ByteArray) {
    private val dispositions = headers.filter { it.first.equals("Content-Disposition", true) }.map { it.second }

    val name: String? = dispositions.firstNotNullOfOrNull { param(it, "name") }
    val filename: String? = dispositions.firstNotNullOfOrNull { param(it, "filename") }
    val contentType: String? = headers.firstOrNull { it.first.equals("Content-Type", true) }?.second

    private fun param(value: String, key: String): String? =
        Regex("""(?:^|[;\s])$key="?([^";]*)"?""", RegexOption.IGNORE_CASE).find(value)?.groupValues?.get(1)
}

/** The boundary parameter of a multipart Content-Type header, unquoted. */
fun multipartBoundary(contentType: String?): String? =
    contentType?.split(';')?.map { it.trim() }
        ?.firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
        ?.substringAfter('=')?.trim('"')

fun parseMultipart(body: ByteArray, boundary: String): List<FormPart> {
    val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val parts = mutableListOf<FormPart>()
    var at = indexOf(body, delimiter, 0)
    while (at >= 0) {
        val start = at + delimiter.size
        // "--" after a delimiter closes the body.
        if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        val next = indexOf(body, delimiter, start)
        if (next < 0) break
        val segment = body.copyOfRange(skipCrLf(body, start), (next - 2).coerceAtLeast(start))
        val headerEnd = indexOf(segment, "\r\n\r\n".toByteArray(), 0)
        if (headerEnd >= 0) {
            val headers = String(segment, 0, headerEnd, Charsets.ISO_8859_1).split("\r\n")
                .filter { ':' in it }
                .map { it.substringBefore(':').trim() to it.substringAfter(':').trim() }
            parts += FormPart(headers, segment.copyOfRange(headerEnd + 4, segment.size))
        }
        at = next
    }
    return parts
}

private fun skipCrLf(bytes: ByteArray, at: Int): Int =
    if (at + 1 < bytes.size && bytes[at] == '\r'.code.toByte() && bytes[at + 1] == '\n'.code.toByte()) at + 2 else at

private fun indexOf(bytes: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..bytes.size - pattern.size) {
        for (j in pattern.indices) if (bytes[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}
