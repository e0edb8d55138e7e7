/*
 * Tests DedupApiClient, which sits in front of another ApiClient. Within a time window, requests
 * that share a dedup key share one inner call. Each inner call returns its own call number, so the
 * count shows how many calls reached the inner client and instance identity shows when a result
 * was shared.
 */
package api.client

import app.command.ApiRequest
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class DedupApiClientTest {

    /**
     * dedupKey null means a request has nothing to share with, and skipApiDedup = true bypasses
     * sharing even when a key is present.
     */
    private class Req(override val dedupKey: String?, override val skipApiDedup: Boolean = false) : ApiRequest {
        override val url: String = "/v3/users"
    }

    /** Counts calls; each call blocks until [release] opens, so requests overlap. */
    private class CountingClient(private val release: CountDownLatch = CountDownLatch(0)) : ApiClient {
        val calls = AtomicInteger()
        override var baseUrl: String = "https://127.0.0.1"
        /**
         * The returned number differs per call, so two equal results can only come from one shared
         * call.
         */
        override fun send2(apiRequest: ApiRequest, sessionKey: String?): JsonElement {
            val n = calls.incrementAndGet()
            // Blocks for at most 5 s, so a latch that is never released cannot hang the test.
            release.await(5, TimeUnit.SECONDS)
            return JsonPrimitive(n)
        }
        override fun evictAllConnections() = Unit
        override fun cancelAll() = Unit
    }

    @Test
    fun intervalIsOffWhenMissingOrNotPositiveAndAtLeast50Ms() {
        val inner = CountingClient()
        assertEquals(0L, DedupApiClient(inner) { null }.dedupIntervalMillis)
        assertEquals(0L, DedupApiClient(inner) { -5L }.dedupIntervalMillis)
        assertEquals(50L, DedupApiClient(inner) { 10L }.dedupIntervalMillis)
        assertEquals(200L, DedupApiClient(inner) { 200L }.dedupIntervalMillis)
    }

    @Test
    fun sameKeyWithinTheWindowSharesOneCall() {
        val release = CountDownLatch(1)
        val inner = CountingClient(release)
        val client = DedupApiClient(inner) { 10_000L }
        val results = arrayOfNulls<JsonElement>(2)
        val first = thread { results[0] = client.send2(Req("k"), null) }
        // Waits until the first call is inside the inner client, so the second request arrives
        // while it is in flight.
        while (inner.calls.get() == 0) Thread.sleep(5)
        val second = thread { results[1] = client.send2(Req("k"), null) }
        // Gives the second thread time to attach to the pending call before the latch opens.
        Thread.sleep(100)
        release.countDown()
        first.join(); second.join()
        assertEquals(1, inner.calls.get())
        // The same instance proves the second caller got the first call's result, not an equal
        // copy.
        assertSame(results[0], results[1])
    }

    @Test
    fun expiredEntryNullKeyAndSkipFlagMakeTheirOwnCalls() {
        val inner = CountingClient()
        val client = DedupApiClient(inner) { 50L }
        client.send2(Req("k"), null)
        // 120 ms is past the 50 ms window, so the entry for "k" has expired.
        Thread.sleep(120)
        client.send2(Req("k"), null) // older than the window: a fresh call
        client.send2(Req(null), null)
        client.send2(Req("k", skipApiDedup = true), null)
        // Four inner calls: the first, the expired repeat, the null key and the skipped dedup.
        assertEquals(4, inner.calls.get())
    }
}
