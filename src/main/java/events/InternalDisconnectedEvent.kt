package events

import com.sendbird.android.exception.SendbirdException

/**
 * Published when the connection drops without a logout and waits to reconnect.
 */
class InternalDisconnectedEvent(cause: SendbirdException?) : ErrorEvent(cause)
