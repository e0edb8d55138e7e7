package unsigned

/**
 * An unsigned Int wrapped around an [Int].
 */
@JvmInline
value class UInt(internal val data: Int): Comparable<UInt> {
    companion object {}

    /**
     * Compares as unsigned: UInt(-1) prints 4294967295 and sorts above UInt(1).
     */
    override operator fun compareTo(other: UInt) = data.toUInt().compareTo(other.data.toUInt())

    override fun toString() = data.toUInt().toString()
}
