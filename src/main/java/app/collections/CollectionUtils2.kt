/*
 * Each function iterates the given collection once. toList and copyList return new lists, so later
 * changes to the source do not show in them.
 */
package app.collections

/**
 * Copies taken from collections that their holder keeps changing, so that callers never share the
 * holder's instance.
 */
object CollectionUtils2 {
    fun <T> toList(items: Iterable<T>): List<T> = items.toList()

    fun <T> firstOrNull(items: Iterable<T>): T? = items.firstOrNull()

    fun <T> lastOrNull(items: Iterable<T>): T? = items.lastOrNull()

    /**
     * A new list with the non-null entries of [items], in their order.
     */
    fun <T : Any> copyList(items: Collection<T?>): List<T> = items.filterNotNull()
}
