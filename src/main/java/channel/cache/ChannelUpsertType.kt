/*
 * The possible targets of a channel upsert.
 */
package channel.cache

/**
 * Where an upsert is written: the memory cache, the database, or both.
 */
enum class ChannelUpsertType {
    MEMORY,
    DB,
    MEMORY_AND_DB,
}
