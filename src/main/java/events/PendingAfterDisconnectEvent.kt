package events

import commands.LoginCommand

/**
 * Published when the connection reaches the logged-in state again from reconnecting.
 */
class PendingAfterDisconnectEvent(session: LoginCommand.Success) : OpenedEvent(session)
