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
