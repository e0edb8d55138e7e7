/*
 * Pairs a block that produces a part body with an optional length.
 */
package app.network.multipart

internal class PartBody<out T : Any>(
    val contentLength: Long?,
    val block: () -> T
)
