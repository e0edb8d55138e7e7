/*
 * Checks the time and byte unit converters. Milliseconds to seconds drops the fraction toward
 * zero, and seconds to milliseconds clamps at Long.MAX_VALUE. Seconds.plus is plain Long addition
 * and wraps, and byte units divide by 1024 and truncate.
 */
package app.sendbird.util

import org.junit.Assert.assertEquals
import org.junit.Test

class DurationAndByteUnitsTest {
    @Test
    fun millisecondsTruncateTowardZero() {
        assertEquals(1L, Milliseconds.millisToSeconds(1999))
        assertEquals(-1L, Milliseconds.millisToSeconds(-1999))
    }

    @Test
    fun secondsSaturateOnOverflowButPlusWraps() {
        assertEquals(3000L, Seconds.secondsToMillis(3))
        assertEquals(Long.MAX_VALUE, Seconds.secondsToMillis(Long.MAX_VALUE / 1000 + 1))
        assertEquals(Long.MIN_VALUE, Seconds.plus(Long.MAX_VALUE, 1))
    }

    @Test
    fun byteUnitsConvertWithTruncation() {
        assertEquals(2048L, ByteUnit.KILOBYTE.toByte(2))
        assertEquals(0L, ByteUnit.BYTE.toKiloByte(1023))
        // 1500 / 1024 is about 1.46, which truncates to 1.
        assertEquals(1L, ByteUnit.KILOBYTE.toMegaByte(1500))
        assertEquals(2048L, ByteUnit.MEGABYTE.toKiloByte(2))
    }
}
