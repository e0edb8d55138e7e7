package app.common

import io.ktor.http.Url

/**
 * Returns null for a blank or unparsable string instead of throwing.
 */
internal fun String.parseUri(): Uri2? =
    runCatching { takeUnless(String::isBlank)?.let(::Url) }
        .getOrNull()
        ?.let {
            Uri2(
                protocol = it.protocol.name,
                host = it.host,
                port = it.port.takeUnless { port -> port == it.protocol.defaultPort },
                path = it.encodedPathAndQuery,
                fragment = it.fragment,
            )
        }

/**
 * Function form of [String.parseUri]: null when the text is blank or not a URL.
 */
@JvmName("parseUriValue")
fun parseUri(value: String): Uri2? = value.parseUri()
