/*
 * Keeps a SessionState and a ChannelEventProcessor privately and defines nothing else.
 */
package app.db.usercache

import app.channel.sync.ChannelEventProcessor
import app.session2.SessionState

class CacheSession(
    private val context: SessionState,
    private val channelManager: ChannelEventProcessor,
) {}
