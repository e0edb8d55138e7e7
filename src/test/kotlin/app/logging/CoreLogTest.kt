/*
 * Registers a recording logger on the global Log for each test and checks which entries reach it
 * and what tag and message they carry. Log.loggers is shared by the whole process, so the recorder
 * is removed after every test.
 */
package app.logging

import com.renletro.core.log.Log
import com.renletro.core.log.LogLevel
import com.renletro.core.log.Logger

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class CoreLogTest {

    /**
     * Keeps the level, tag and message of each entry and drops the throwable.
     */
    private class Recorder(override val level: LogLevel) : Logger {
        val entries = mutableListOf<Triple<LogLevel, String?, String>>()
        override fun log(level: LogLevel, tag: String?, message: String, throwable: Throwable?) {
            entries += Triple(level, tag, message)
        }
    }

    private val recorder = Recorder(LogLevel.Warn)

    @Before
    fun add() {
        Log.loggers.add(recorder)
    }

    @After
    fun remove() {
        Log.loggers.remove(recorder)
    }

    @Test
    fun handlerGetsOnlyEntriesAtOrAboveItsLevel() {
        Log.info("dropped")
        Log.warn("kept")
        // Log.log without a level is recorded at Warn, as the second assertion shows.
        Log.log("also kept")
        assertEquals(listOf("kept", "also kept"), recorder.entries.map { it.third })
        assertEquals(LogLevel.Warn, recorder.entries[1].first)
    }

    @Test
    fun throwableReplacesMessageAndMissingTagBecomesCallerLocation() {
        // Neither a message nor a tag is passed. The message is built from the throwable, and the
        // tag starts with the calling file's name and a colon.
        Log.error(IllegalStateException("boom"))
        val (_, tag, text) = recorder.entries.single()
        assertTrue(text.contains("IllegalStateException: boom"))
        assertTrue(tag!!.startsWith("CoreLogTest.kt:"))
    }
}
