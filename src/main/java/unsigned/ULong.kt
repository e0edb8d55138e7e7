package unsigned

/**
 * An unsigned Long wrapped around a [Long].
 */
@JvmInline
value class ULong(internal val data: Long): Comparable<ULong> {
    companion object {}

    /**
     * Compares as unsigned: ULong(-1) prints 18446744073709551615 and sorts above ULong(1).
     */
    override fun compareTo(other: ULong) = data.toULong().compareTo(other.data.toULong())

    override fun toString() = java.lang.Long.toUnsignedString(data)
}
