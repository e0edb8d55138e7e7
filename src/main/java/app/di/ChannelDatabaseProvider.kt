/*
 * A fun interface, so a lambda from InitParams to ChannelDatabase can implement it.
 */
package app.di

import channel.cache.ChannelDatabase
import params.InitParams

/**
 * Opens the local cache database of a chat session from its init params.
 */
fun interface ChannelDatabaseProvider {
    fun create(initParams: InitParams): ChannelDatabase
}
