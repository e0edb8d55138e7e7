/*
 * Three constants with no data; their ordinals follow declaration order, so reordering them
 * changes each ordinal.
 */
package app.sync

/**
 * What asked for a message sync: the collection being created, a fetch that brought chunks, or
 * the collection being disposed.
 */
enum class SyncType {
    CONSTRUCTOR,
    FETCH,
    DISPOSE
}
