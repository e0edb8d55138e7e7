package app.event

import app.command.Command

/**
 * Dispatched when the message sync of the current user's channels starts; collections hold their
 * change-log requests until it ends.
 */
object SyncStartEvent : Command
