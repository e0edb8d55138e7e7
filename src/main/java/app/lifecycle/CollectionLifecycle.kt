/*
 * The stages are declared in the order the docstring lists them, so ordinals rise with progress.
 */
package app.lifecycle

/**
 * The stages of a collection: created, filled from the cache, filled from the API (usable), and
 * disposed, which is final.
 */
enum class CollectionLifecycle {
    CREATED,
    INITIALIZED_CACHE,
    INITIALIZED,
    DISPOSED,
}
