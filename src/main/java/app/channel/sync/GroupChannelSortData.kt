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
    /** The sort position's values in the form GroupChannel.compareTo takes them. */
    val chronologicalValue: Long get() = createdAt
    val latestLastMessageValue: Long get() = lastMessage?.createdAt ?: createdAt
    val channelNameValue: String get() = name

    /** The sort data holds no meta data, so there is no meta data value. */
    val metaDataValue: String? get() = null

    override fun toString(): String =
        "GroupChannelSortData(createdAt=$createdAt, lastMessage=${lastMessage?.summarizedToString()}, name='$name', url='$url')"

    companion object Factory {
        fun fromGroupChannel(groupChannel: GroupChannel) =
            GroupChannelSortData(groupChannel.lastMessageTs, groupChannel.createdAt, groupChannel.lastMessage, groupChannel.name, groupChannel.url)
    }
}
