package reconnect

/**
 * lazyCallNotAllowed must always be given; callReconnectionStarted defaults to true.
 */
data class ReconnectBypass(
    val lazyCallNotAllowed: Boolean,
    val callReconnectionStarted: Boolean = true
)
