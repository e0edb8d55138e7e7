package events

import app.command.Command

/**
 * An event of the connection's life: state changes, network and foreground changes.
 */
interface AuthEvent : Command
