package encoding

import java.util.Base64

/**
 * Decodes URL-safe base64 ('-' and '_' in place of '+' and '/') into UTF-8 text; the '=' padding
 * may be left out. Throws IllegalArgumentException on text that is not base64url.
 */
fun String.decodeBase64Url(): String =
    String(Base64.getUrlDecoder().decode(this), Charsets.UTF_8)
