// Stands in for the chat SDK's public type com.sendbird.android.collection.MessageCollectionInitPolicy.
package com.sendbird.android.collection

/** How a message collection fills itself when it is initialized. */
enum class MessageCollectionInitPolicy {
    /** Shows the cached messages first, then replaces them with those the API returns. */
    CACHE_AND_REPLACE_BY_API,
}
