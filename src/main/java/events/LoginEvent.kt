/*
 * Passes a null userId up, exposes authToken again as token, and reads sessionKey and services
 * (nulls dropped) from the login result; PendingEvent inherits all of it.
 */
package events

import commands.LoginCommand
import model.ServiceType

/**
 * The first login of a connect() succeeded. It starts a new session: the key the server gave and
 * the access token the user connected with.
 */
open class LoginEvent(val session: LoginCommand.Success, authToken: String? = null) : ConnectedEvent(null, authToken) {
    val token: String?
        get() = authToken

    override val sessionKey: String?
        get() = session.sessionKey
    override val services: List<ServiceType>
        get() = session.session.services.filterNotNull()
}
