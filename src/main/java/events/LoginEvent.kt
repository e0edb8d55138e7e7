package events

import commands.LoginCommand

/**
 * The first login of a connect() succeeded.
 */
open class LoginEvent(val session: LoginCommand.Success) : ConnectedEvent(null, null) {
    override val sessionKey: String?
        get() = session.sessionKey
    override val services: List<Any?>
        get() = session.session.services
}
