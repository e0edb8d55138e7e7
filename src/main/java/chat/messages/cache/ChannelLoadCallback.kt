/*
 * A fun interface, so a lambda can be passed; both parameters are nullable.
 */
package chat.messages.cache

import app.groupchannel.GroupChannel
import com.sendbird.android.exception.SendbirdException

/**
 * Gets a loaded group channel, or the error that stopped the load.
 */
fun interface ChannelLoadCallback {
    fun onChannelLoaded(c: GroupChannel?, e: SendbirdException?)
}
