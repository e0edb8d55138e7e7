package app.network

/**
 * Combines values in order, so the same elements in a different order usually hash differently.
 */
internal object HashCodes {
    // Start value following prime number standards
    private const val INITIAL_VALUE = 17

    // Factor multiplier following prime number standards
    private const val FACTOR = 31

    // Hash value for false following Java's Boolean.hashCode() specification
    private const val FALSE = 1237

    // Hash value for true following Java's Boolean.hashCode() specification
    private const val TRUE = 1231

    @JvmStatic
    fun hashOf(vararg elements: Any?): Int =
        elements.fold(INITIAL_VALUE) { result, element ->
            val elementHash = element?.hashElement() ?: 0
            (result * FACTOR + elementHash)
        }

    private fun Any.hashElement(): Int =
        when (this) {
            is Boolean -> if (this) TRUE else FALSE
            is Int -> this
            is Char -> code
            is Short -> toInt()
            is Byte -> toInt()


            is Float -> toRawBits()
            is Long -> longHash()
            is Double -> doubleHash()
            else -> hashCode()
        }

    /**
     * Uses the raw bit pattern, so 0.0 and -0.0 hash differently.
     */
    private fun Double.doubleHash(): Int = toRawBits().longHash()

    /**
     * Folds the upper 32 bits into the lower ones so both halves affect the Int.
     */
    private fun Long.longHash(): Int = (this xor (this ushr 32)).toInt()
}
