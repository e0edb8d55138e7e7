/*
 * Names the two reasons a collection call is refused, for internal use.
 */
package message.collection

/**
 * Why a collection refused a call: it was disposed, or it was initialized a second time.
 */
internal enum class CollectionError {
    COLLECTION_DISPOSED,
    INVALID_INITIALIZATION,
}
