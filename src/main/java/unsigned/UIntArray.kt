/*
 * Presents an IntArray as a readable and writable collection of this package's UInt. get, set and
 * contains pass the wrapped Int straight through, so values are stored and matched by their raw
 * bits.
 */
package unsigned

/**
 * An array of unsigned Ints wrapped around an [IntArray].
 */
@JvmInline
value class UIntArray(val storage: IntArray): Collection<UInt> {
    constructor(size: Int) : this(IntArray(size))

    override val size: Int get() { return storage.size }

    override fun contains(element: UInt) = storage.contains(element.data)

    /**
     * The cast to Collection<*> lets any element that is not a UInt yield false instead of
     * failing; an empty collection yields true.
     */
    override fun containsAll(elements: Collection<UInt>) =
        (elements as Collection<*>).all { it is UInt && storage.contains(it.data) }

    override fun isEmpty() = storage.isEmpty()

    override fun iterator(): Iterator<UInt> {
        return UIntArrayIterator(storage)
    }

    private class UIntArrayIterator(private val array: IntArray): Iterator<UInt> {
        private var index = 0
        override fun hasNext() = index < array.size

        /**
         * The index is checked before it is advanced, so a call past the end throws without moving
         * the iterator.
         */
        override fun next(): UInt {
            val thisIndex = index
            if (thisIndex >= array.size) {
                throw NoSuchElementException(index.toString())
            }
            index++
            return UInt(array[thisIndex])
        }
    }

    operator fun get(index: Int) = UInt(storage[index])

    operator fun set(index: Int, value: UInt) {
        storage[index] = value.data
    }
}
