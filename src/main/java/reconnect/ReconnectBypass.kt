package reconnect

/**
 * lazyCallNotAllowed must always be given; shouldCallReconnectEvent defaults to true.
 */
data class ReconnectBypass(
    val lazyCallNotAllowed: Boolean,
    val shouldCallReconnectEvent: Boolean = true
)
