package app.event

import app.command.Command

/**
 * Dispatched when the message sync of the current user's channels has finished.
 */
object SyncEndEvent : Command
