/*
 * Checks how SystemProperties reads values, and how InMemoryLoggerFactory switches from substitute
 * loggers that record events to loggers that drop them.
 */
package app.logging2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class Slf4jProviderTest {

    @Test
    fun onlyTrueInAnyCaseCountsAsTrue() {
        // System properties are process-wide, so this flag stays set for the rest of the run.
        System.setProperty("f3.flag", "TRUE")
        assertTrue(SystemProperties.getBoolean("f3.flag"))
        System.setProperty("f3.flag", "yes")
        assertFalse(SystemProperties.getBoolean("f3.flag"))
    }

    @Test(expected = IllegalArgumentException::class)
    fun nullKeyIsRejected() {
        SystemProperties.getSystemProperty(null)
    }

    @Test
    fun loggersBeforeInitializationRecordEventsAndLaterOnesDrop() {
        val factory = InMemoryLoggerFactory()
        // Before enablePostInitialization, each name gets one cached SubstituteLogger, and calls
        // on it are queued in eventQueue.
        val early = factory.getLogger("a") as SubstituteLogger
        assertSame(early, factory.getLogger("a"))
        early.warn("queued")
        assertEquals(1, factory.eventQueue.size)

        factory.enablePostInitialization()
        val late = factory.getLogger("b") as SubstituteLogger
        // After the switch, a new logger delegates straight to NopLogger.INSTANCE and records
        // nothing.
        assertSame(NopLogger.INSTANCE, late.delegate)
    }
}
