/*
 * Subclassed by InternalDisconnectedEvent; toString uses the runtime class name, so subclasses log
 * as themselves.
 */
package events

import com.sendbird.android.exception.SendbirdException

/**
 * The connection dropped, with the error that caused it when there is one.
 */
open class ErrorEvent(val cause: SendbirdException?) : ConnectionEvent {
    override fun toString(): String = "${javaClass.simpleName}(cause=$cause)"
}
