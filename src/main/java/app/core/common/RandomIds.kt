/*
 * Each call returns a new version 4 UUID as a 36-character string.
 */
package app.core.common

import java.util.UUID

object RandomIds {
    /** A new random id (a UUID in its string form). */
    @JvmStatic
    fun randomId(): String = UUID.randomUUID().toString()
}
