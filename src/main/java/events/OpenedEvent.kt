/*
 * Passes a null userId and token up; sessionKey and services (nulls dropped) come from the login
 * result, also for PendingAfterDisconnectEvent.
 */
package events

import commands.LoginCommand
import model.ServiceType

/**
 * A login after a lost connection succeeded: the connection is open again.
 */
open class OpenedEvent(val session: LoginCommand.Success) : ConnectedEvent(null, null) {
    override val sessionKey: String?
        get() = session.sessionKey
    override val services: List<ServiceType>
        get() = session.session.services.filterNotNull()
}
