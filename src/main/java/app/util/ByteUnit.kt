/*
 * Binary size units, where each step is 1024 times the one before, so MEGABYTE.toByte(5) gives
 * 5242880.
 */
package app.util

/**
 * Units of data size, each converting an amount of itself to bytes.
 */
enum class ByteUnit(private val bytes: Long) {
    BYTE(1L),
    KILOBYTE(1024L),
    MEGABYTE(1024L * 1024L),
    GIGABYTE(1024L * 1024L * 1024L);

    /** The number of bytes in [amount] of this unit. */
    fun toByte(amount: Long): Long = amount * bytes
}
