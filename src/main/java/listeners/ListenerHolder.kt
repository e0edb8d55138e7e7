package listeners

/**
 * Marks whether a listener is internal, which drain uses to decide whether to keep it.
 */
data class ListenerHolder(val listener: Any?, val isInternal: Boolean)
