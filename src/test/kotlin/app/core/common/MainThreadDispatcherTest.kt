/*
 * Runs under Robolectric, whose main looper does not run queued work until it is idled. The test
 * can therefore see which block ran at once and which one waited.
 */
package app.core.common

import android.app.Application
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** post always queues on the main looper; dispatch runs at once on it; a null handler is dropped. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class MainThreadDispatcherTest {
    @Test
    fun postQueuesAndDispatchRunsAtOnceOnTheMainThread() {
        val calls = mutableListOf<String>()
        MainThreadDispatcher.post("posted") { calls += it }
        // The test itself runs on the main thread, so dispatch runs its block before returning.
        MainThreadDispatcher.dispatch("dispatched") { calls += it }
        MainThreadDispatcher.post(null as String?) { calls += "null" }
        assertEquals(listOf("dispatched"), calls)

        // Idling runs the posted block. The null post adds nothing, so "null" never reaches the
        // list.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("dispatched", "posted"), calls)
    }
}
