/*
 * Checks ListenerRegistry.drain. Without isDrainInternal it removes and returns only the public
 * listeners as key-value pairs, leaving internal ones for forEachListener. With the flag the
 * internal ones go too, after which broadcast has nobody to call.
 */
package listeners

import org.junit.Assert.assertEquals
import org.junit.Test

class ListenerRegistryTest {

    @Test
    fun drainKeepsInternalListenersUnlessAskedToDrainThem() {
        val registry = ListenerRegistry<String>()
        registry.put("a", "public")
        registry.put("b", "internal", isInternal = true)

        assertEquals(listOf("public"), registry.drain(isDrainInternal = false).map { it.second })
        val left = mutableListOf<String>()
        registry.forEachListener { left += this }
        assertEquals(listOf("internal"), left)

        assertEquals(listOf("internal"), registry.drain(isDrainInternal = true).map { it.second })
        registry.broadcast { error("no listener expected") }
    }
}
