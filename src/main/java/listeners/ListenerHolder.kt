/*
 * Wraps a listener with a flag that marks it as internal.
 */
package listeners

data class ListenerHolder<T>(val listener: T, val isInternal: Boolean)
