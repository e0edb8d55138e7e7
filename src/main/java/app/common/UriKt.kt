package app.common

import P9.d

/**
 * Returns null for a blank or unparsable string instead of throwing.
 */
internal fun String.parseUri(): Uri2? =
    runCatching { takeUnless(String::isBlank)?.let(::d) }
        .getOrNull()
        ?.let {
            Uri2(
                protocol = it.w().d(),
                host = it.u(),
                port = it.v().takeUnless { port -> port == it.w().c() },
                path = it.q(),
                fragment = it.t(),
            )
        }
