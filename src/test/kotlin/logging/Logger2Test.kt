/*
 * Checks Logger2's shared level state, the mapping between LogLevel2 and the external LogSink
 * levels, and stackTraceOf. The minimum level is global, so restoreLevel puts WARN back after
 * every test.
 */
package logging

import listeners.LogSink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.UnknownHostException

class Logger2Test {

    @After
    fun restoreLevel() {
        Logger2.setMinLevel(LogLevel2.WARN)
    }

    @Test
    fun minLevelFiltersByOrder() {
        Logger2.setMinLevel(LogLevel2.WARN)
        assertFalse(Logger2.isLoggable(LogLevel2.INFO))
        assertTrue(Logger2.isLoggable(LogLevel2.WARN))
        assertTrue(Logger2.isLoggable(LogLevel2.ERROR))
    }

    @Test
    fun internalMinLevelIsRaisedToVerbose() {
        Logger2.setMinLevel(LogLevel2.INTERNAL)
        assertEquals(LogLevel2.VERBOSE, Logger2.getMinLevel())
        // INTERNAL and DEV stay unloggable even at VERBOSE, the lowest level the setter keeps, so
        // they rank below it.
        assertFalse(Logger2.isLoggable(LogLevel2.INTERNAL))
        assertFalse(Logger2.isLoggable(LogLevel2.DEV))
    }

    @Test
    fun externalLevelsMapBothWays() {
        Logger2.setLogSink(LogSink.DEBUG)
        assertEquals(LogLevel2.DEBUG, Logger2.logLevel)
        assertEquals(LogSink.VERBOSE, LogLevel2.DEV.toExternalLevel())
        assertEquals(LogLevel2.VERBOSE, LogLevel2.fromExternalLevel(LogLevel2.INTERNAL.toExternalLevel()))
    }

    @Test
    fun stackTraceIsDroppedForUnknownHostAnywhereInTheChain() {
        assertEquals("", Logger2.stackTraceOf(null))
        // An UnknownHostException as the cause of another exception is enough to give an empty
        // trace, as a null throwable does.
        assertEquals("", Logger2.stackTraceOf(RuntimeException(UnknownHostException("x"))))
        assertTrue(Logger2.stackTraceOf(IllegalStateException("boom")).contains("IllegalStateException: boom"))
    }
}
