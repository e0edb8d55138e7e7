/*
 * Both overloads return a new list with the same elements in iteration order, or null when given
 * null.
 */
package app.core.common

/**
 * Defensive copies: callers keep a snapshot so later changes to the given collection do not reach them.
 */
object CollectionCopies {
    @JvmStatic
    fun <T> copyOf(list: List<T>?): List<T>? = list?.toList()

    @JvmStatic
    fun <T> copyOf(collection: Collection<T>?): Collection<T>? = collection?.toList()
}
