/*
 * Keeps a session state, a network client and a channel event processor as private constructor
 * fields.
 */
package app.vote

import app.channel.sync.ChannelEventProcessor
import app.net.config.NetworkClient
import app.session2.SessionState

internal class ChannelSetup(
    private val context: SessionState,
    private val requestQueue: NetworkClient,
    private val channelManager: ChannelEventProcessor) {

}
