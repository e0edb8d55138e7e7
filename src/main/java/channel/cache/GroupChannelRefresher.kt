/*
 * Function object that refreshes the group channel it is given, for use wherever a (GroupChannel)
 * -> Unit is expected.
 */
package channel.cache

import app.groupchannel.GroupChannel

internal object GroupChannelRefresher : (GroupChannel) -> Unit {
    override fun invoke(groupChannel: GroupChannel) {
        refreshGroupChannel(groupChannel = groupChannel)
    }

    private fun refreshGroupChannel(groupChannel: GroupChannel) {
        groupChannel.refresh()
    }
}
