/*
 * A fun interface, so a lambda from SessionState to CommandFactory can implement it.
 */
package app.di

import app.command.CommandFactory
import app.session2.SessionState

/**
 * Builds the factory that turns a session's received frames into commands.
 */
fun interface CommandFactoryProvider {
    fun create(context: SessionState): CommandFactory
}
