package events

import commands.LoginCommand

/**
 * Published when the connection reaches the logged-in state from connecting.
 */
class PendingEvent(session: LoginCommand.Success, authToken: String? = null) : LoginEvent(session, authToken)
