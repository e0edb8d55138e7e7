/*
 * Cache clearing modes, naming which of the two stores is wiped.
 */
package channel.cache

/**
 * What is cleared when the local caching jobs stop: nothing, the database only, or the database
 * and the memory cache, or the memory cache only.
 */
enum class CacheClearType {
    NONE,
    DB_ONLY,
    DB_AND_MEMORY,
    MEMORY_ONLY,
}
