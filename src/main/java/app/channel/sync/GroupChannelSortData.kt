package app.channel.sync

import app.groupchannel.GroupChannel
import app.message.BaseMessage

/**
 * sortKey holds lastMessageTs, which may be null.
 */
internal data class GroupChannelSortData(
    val sortKey: Long?,
    val createdAt: Long,
    val lastMessage: BaseMessage?,
    val name: String,
    private val url: String
) {
    /**
     * url stays private but is printed here; the sortKey value is left out.
     */
    override fun toString(): String =
        "GroupChannelSortData(createdAt=$createdAt, lastMessage=${lastMessage?.summarizedToString()}, name='$name', url='$url')"

    companion object Factory {
        fun fromGroupChannel(groupChannel: GroupChannel) =
            GroupChannelSortData(groupChannel.lastMessageTs, groupChannel.createdAt, groupChannel.lastMessage, groupChannel.name, groupChannel.url)
    }
}
