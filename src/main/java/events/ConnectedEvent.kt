/*
 * Base of the connected events: subclasses fill sessionKey and services from their login result;
 * toString names the runtime class and userId, omitting authToken.
 */
package events

import model.ServiceType

/**
 * A connection for the user has started or come up. A plain ConnectedEvent carries no session
 * yet; the login events below carry the session the server gave.
 */
open class ConnectedEvent(
    val userId: String?,
    val authToken: String?,
) : ConnectionEvent {
    open val sessionKey: String?
        get() = null
    open val services: List<ServiceType>
        get() = emptyList()

    override fun toString(): String = "${javaClass.simpleName}(userId=$userId)"
}
