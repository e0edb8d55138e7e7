package app.common

/**
 * Represents a Universally Unique Identifier (UUID) in a commonly recognized string format.
 *
 * A `UUID` is a 128-bit value, often represented as a hexadecimal string split into five groups.
 * For example: "550e8400-e29b-41d4-a716-446655440000".
 *
 * This class provides a string representation of the UUID while ensuring immutability.
 */
class Uuid(
    private val mostSignificantBits: Long,
    private val leastSignificantBits: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is Uuid) {
            return false
        } else if (this.mostSignificantBits != other.mostSignificantBits) {
            return false
        } else if (this.leastSignificantBits != other.leastSignificantBits) {
            return false
        }

        return true
    }

    /**
     * Mixes both halves, so UUIDs that share their high bits still tend to get different hashes.
     */
    override fun hashCode(): Int {
        val rawHash = this.mostSignificantBits.hashCode() * 31 + this.leastSignificantBits.hashCode()
        return rawHash
    }

    /**
     * Prints the 8-4-4-4-12 hex layout; each group takes the low bits after the shift, so the
     * higher bits are cut off by the mask.
     */
    override fun toString(): String =
        formatDigits(mostSignificantBits shr 32, 8) + "-" +
                formatDigits(mostSignificantBits shr 16, 4) + "-" +
                formatDigits(mostSignificantBits, 4) + "-" +
                formatDigits(leastSignificantBits shr 48, 4) + "-" +
                formatDigits(leastSignificantBits, 12)

    companion object {
        private fun formatDigits(number: Long, numDigits: Int): String {
            // For example, value 0xA with 4 digits: mask 0x10000, the OR gives "1000a", and
            // dropping the first character leaves "000a", which keeps the leading zeros.
            val mask = 1L shl (4 * numDigits)
            val trimmed = number and (mask - 1) // the mask is used only for forcing a leading digit that is dropped at the end.
            val rawString = (trimmed or mask).toString(16)
            val parsed = rawString.substring(1)

            return parsed
        }
    }
}
