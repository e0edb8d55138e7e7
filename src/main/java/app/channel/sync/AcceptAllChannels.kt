/*
 * Supplies a channel filter that accepts every group channel it is given.
 */
package app.channel.sync

import app.groupchannel.GroupChannel

internal object AcceptAllChannels : (GroupChannel) -> Boolean{
    override fun invoke(channel: GroupChannel): Boolean {
        return true
    }

}
