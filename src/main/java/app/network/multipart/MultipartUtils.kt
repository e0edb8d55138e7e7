package app.network.multipart

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writePacket
import kotlinx.io.Source
import kotlin.random.Random

/**
 * One shared array, which getCrlf returns as is, so callers must not modify it.
 */
private val CRLF = "\r\n".toByteArray()

internal fun boundary(): String = randomBoundary()

internal fun getCrlf(): ByteArray = CRLF

private suspend fun copyBody(source: Source, channel: ByteWriteChannel) {
    channel.writePacket(source)
}

internal suspend fun writeBody(source: Source, channel: ByteWriteChannel) = copyBody(source, channel)

// 32 random ints in hex, cut to the 70 characters a multipart boundary may have.
private fun randomBoundary(): String = buildString {
    // Each int gives 1–8 hex digits and may carry a minus sign (-1 gives "-1"), so the length
    // before take varies.
    repeat(32) { append(Random.nextInt().toString(16)) }
}.take(70)
