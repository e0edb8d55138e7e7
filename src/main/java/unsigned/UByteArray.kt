/*
 * Presents a ByteArray as a readable and writable collection of unsigned bytes. Each access
 * converts with toByte or toUByte, so storage keeps the raw bits; for example, 255u is stored as
 * -1 and read back as 255u.
 */
package unsigned

/**
 * An array of unsigned bytes wrapped around a [ByteArray].
 */
@JvmInline
value class UByteArray(val storage: ByteArray): Collection<UByte> {
    constructor(size: Int) : this(ByteArray(size))

    override val size: Int get() { return storage.size }

    override fun contains(element: UByte) = storage.contains(element.toByte())

    /**
     * The cast to Collection<*> lets any element that is not a UByte yield false instead of
     * failing; an empty collection yields true.
     */
    override fun containsAll(elements: Collection<UByte>) =
        (elements as Collection<*>).all { it is UByte && storage.contains(it.toByte()) }

    override fun isEmpty() = storage.isEmpty()

    override fun iterator(): Iterator<UByte> {
        return UByteArrayIterator(storage)
    }

    private class UByteArrayIterator(private val array: ByteArray): Iterator<UByte> {

        private var index = 0
        override fun hasNext() = index < array.size

        /**
         * The index is checked before it is advanced, so a call past the end throws without moving
         * the iterator.
         */
        override fun next(): UByte {
            val thisIndex = index
            if (thisIndex >= array.size) {
                throw NoSuchElementException(index.toString())
            }
            index++
            return array[thisIndex].toUByte()
        }
    }

    operator fun get(index: Int) = storage[index].toUByte()

    operator fun set(index: Int, value: UByte) {
        storage[index] = value.toByte()
    }
}
