package app.message.request

/**
 * Who asked for a message list, sent as the request's "sdk_source" parameter.
 */
enum class MessageSource(val value: String) {
    /** A message list query the app runs itself. */
    EXTERNAL_LEGACY("external_legacy"),

    /** The background message sync filling the local cache. */
    INTERNAL_BACKSYNC("internal_backsync"),
}
