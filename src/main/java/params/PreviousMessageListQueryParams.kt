package params

import message.MessagePayloadFilter
import app.groupchannel.ChannelType
import app.groupchannel.MessageType
import app.message.ReplyType

/**
 * The parameter class used when you want to get this message collection's previous message list from your message collection,
 * Contains all the same members as [PreviousMessageListQuery],
 * so by using this class, you can use a previously used query to retrieve the previous list.
 */
data class PreviousMessageListQueryParams @JvmOverloads constructor(

    /**
     * Specifies whether to filter the message list result with a list of custom message types.
     */
    val customTypesFilter: Collection<String>? = null,

    /**
     * Specifies the message's timestamp.
     * This method returns that specified with [messageTimestamp] plus all the messages between the timestamp and the current time.
     * Default value: [Long.MAX_VALUE] (current timestamp, in milliseconds)
     */
    val messageTimestamp: Long = Long.MAX_VALUE,

    /**
     * Parameter to reverse messages returned from the query so messages are in descending order based on timestamp.
     */
    val reverse: Boolean = false,

    /**
     * Access type value of [MessageType] to filter for messages of particular types.
     */
    val messageTypeFilter: MessageType = MessageType.ALL,

    /**
     * Specifies whether to filter the message list by message's sender userId.
     */
    val senderUserIdsFilter: List<String>? = null,

    /**
     * Specifies whether to include threaded replies.
     */
    val replyType: ReplyType = ReplyType.NONE,

    /**
     * Payload filter parameters for the message list query.
     */
    val messagePayloadFilter: MessagePayloadFilter = MessagePayloadFilter(),

    /**
     * Specifies whether to include showing only subchannel messages.
     */
    val showSubchannelMessagesOnly: Boolean = false,

    /**
     * Specifies the limit size of result. Default: 20.
     */
    val limit: Int = 20,
) {
    /**
     * Specifies the channel type of the channels to filter the message list results.
     */
    internal var channelType: ChannelType = ChannelType.GROUP

    /**
     * Specifies the custom type of the channel to filter the message list results.
     */
    internal var customType: String = ""
}
