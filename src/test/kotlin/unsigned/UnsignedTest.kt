package unsigned

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** UInt, ULong, UIntArray and UByteArray read their signed storage as unsigned. */
class UnsignedTest {
    @Test
    fun negativeStorageComparesAndPrintsAsUnsigned() {
        assertTrue(UInt(-1) > UInt(1))
        assertEquals("4294967295", UInt(-1).toString())
        assertTrue(ULong(-1) > ULong(1))
        assertEquals("18446744073709551615", ULong(-1).toString())
    }

    @Test
    fun byteArrayReadsAndMatchesUnsignedValues() {
        val array = UByteArray(byteArrayOf(-1, 5))
        assertEquals(255.toUByte(), array[0])
        assertTrue(array.contains(255.toUByte()))
        assertFalse(array.contains(6.toUByte()))
        array[1] = 200.toUByte()
        assertEquals(-56, array.storage[1].toInt())
        assertEquals(listOf(255.toUByte(), 200.toUByte()), array.toList())
    }

    @Test
    fun intArrayWrapsTheRawInt() {
        val array = UIntArray(intArrayOf(-1))
        assertEquals("4294967295", array[0].toString())
        assertTrue(array.containsAll(listOf(UInt(-1))))
    }

    @Test
    fun theIteratorKeepsThrowingPastTheEnd() {
        val iterator = UIntArray(0).iterator()
        repeat(2) {
            try {
                iterator.next()
                throw AssertionError("expected NoSuchElementException")
            } catch (e: NoSuchElementException) {
                assertEquals("0", e.message)
            }
        }
    }
}
