package events

/**
 * Published when the connection enters the reconnecting state.
 */
class ReconnectingEvent(val lazyCallNotAllowed: Boolean) : ReconnectEvent(lazyCallNotAllowed)
