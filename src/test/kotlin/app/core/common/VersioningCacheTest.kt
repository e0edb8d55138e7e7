package app.core.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** VersioningCache: only newer timestamps write; fetch hands out an expired value once. */
class VersioningCacheTest {
    @Test
    fun onlyAStrictlyNewerTimestampWritesAndReportsAChange() {
        val cache = VersioningCache()
        assertTrue(cache.putWithTimestamp("k", "a", 10))
        assertFalse(cache.putWithTimestamp("k", "b", 10))
        assertEquals("a", cache.peekValue("k"))
        assertFalse(cache.putWithTimestamp("k", "a", 11))
        assertTrue(cache.putWithTimestamp("k", "c", 12))
        assertFalse(cache.putWithTimestamp("n", null, 1))
        assertEquals(12L, cache.latestUpdatedAt())
    }

    @Test
    fun putAllNewReturnsThePreviousValuesOfChangedKeys() {
        val cache = VersioningCache()
        cache.putWithTimestamp("a", 1, 1)
        assertEquals(mapOf<Any, Any>("a" to 1), cache.putAllNew(mapOf("a" to 2, "b" to 3), 2))
        assertEquals(mapOf<Any, Any?>("a" to 2, "b" to 3), cache.snapshot())
    }

    @Test
    fun fetchReturnsAnOlderValueOnceAndLeavesAMarker() {
        val cache = VersioningCache()
        cache.putWithTimestamp("k", "old", 5)
        assertNull(cache.fetch("k", 5))
        assertEquals("old", cache.fetch("k", 6))
        assertNull(cache.fetch("k", 6))
        assertEquals(emptyMap<Any, Any?>(), cache.snapshot())
        assertEquals(mapOf<Any, Any?>("m" to "v"), cache.also { it.putWithTimestamp("m", "v", 1) }.fetchAll(listOf("m", "k"), 7))
    }

    @Test
    fun syncWithMarksKeysMissingFromTheDataAndStoresTheRest() {
        val cache = VersioningCache()
        cache.putWithTimestamp("gone", 1, 1)
        cache.putWithTimestamp("kept", 1, 1)
        cache.syncWith(mapOf("kept" to 2), 2)
        assertEquals(mapOf<Any, Any?>("kept" to 2), cache.snapshot())
        assertEquals(2L, cache.latestUpdatedAt())
    }
}
