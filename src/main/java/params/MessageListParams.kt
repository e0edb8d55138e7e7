/*
 * Extends the base list params with a reply-type rule and a subchannel-only flag. matches checks
 * the base conditions first and then the reply type. copy and copyWith build new instances from
 * the current fields; copyWith lets any field be overridden and settles customType against
 * customTypes through resolveCustomTypeFilter. The count helpers count messages by createdAt
 * against a timestamp, and the companion builds params that fetch in one direction only.
 */
package params

import message.MessagePayloadFilter
import app.groupchannel.MessageType
import logging.Logger2
import app.message.BaseMessage
import app.message.ReplyType
import app.sync.MessageSync.Direction
import app.util.resolveCustomTypeFilter

/**
 * This wraps parameters necessary for message list-retrieval, such as filtering.
 */
class MessageListParams : BaseMessageListParams {
    /**
     * The reply type to retrieve.
     */
    var replyType: ReplyType = ReplyType.NONE

    /**
     * Indicates if only messages from subchannels will be returned.
     */
    var showSubchannelMessagesOnly: Boolean = false
        /**
         * Because the setter is private, this flag is set only by the full constructor or by copy
         * and copyWith; the no-arg constructor leaves it false.
         */
        private set

    constructor() : super()

    constructor(
        previousResultSize: Int,
        nextResultSize: Int,
        messageType: MessageType,
        customTypes: Collection<String>?,
        senderUserIds: List<String>?,
        isInclusive: Boolean,
        isReverse: Boolean,
        messagePayloadFilter: MessagePayloadFilter,
        replyType: ReplyType,
        showSubchannelMessagesOnly: Boolean,
    ) : super(
        previousResultSize,
        nextResultSize,
        messageType,
        customTypes,
        senderUserIds,
        isInclusive,
        isReverse,
        messagePayloadFilter,
    ) {
        this.replyType = replyType
        this.showSubchannelMessagesOnly = showSubchannelMessagesOnly
    }

    /**
     * Returns true if the message also matches the filter conditions of this [MessageListParams].
     *
     * @param message The message to verify of type [BaseMessage].
     * @return `true` if the message also matches the filter conditions of this [MessageListParams].
     */
    override fun matches(message: BaseMessage): Boolean {
        // Base filters run first, so a message that fails them is rejected at once, without
        // reaching the reply-type check or its log line.
        if (!super.matches(message)) {
            return false
        }
        // A parentMessageId above 0 marks a reply. NONE rejects every reply, ONLY_REPLY_TO_CHANNEL
        // rejects replies unless isReplyToChannel is set, and ALL accepts everything. For example,
        // parentMessageId 42 with isReplyToChannel false fails both NONE and
        // ONLY_REPLY_TO_CHANNEL, but passes ALL.
        when (replyType) {
            ReplyType.NONE -> {
                if (message.parentMessageId > 0) {
                    // Each rejection is logged at error level with the fields that decided it,
                    // then matches returns false.
                    Logger2.e(
                        "++ Message's replyType($replyType) doesn't match. parentMessageId: ${message.parentMessageId}",
                    )
                    return false
                }
            }

            ReplyType.ONLY_REPLY_TO_CHANNEL -> {
                if (message.parentMessageId > 0 && !message.isReplyToChannel) {
                    Logger2.e(
                        "++ Message's replyType($replyType) doesn't match. parentMessageId: ${message.parentMessageId}, isReplyToChannel: ${message.isReplyToChannel}",
                    )
                    return false
                }
            }

            ReplyType.ALL -> Unit
        }
        return true
    }

    override fun toString(): String {
        return "MessageListParams(replyType=$replyType, showSubchannelMessagesOnly=$showSubchannelMessagesOnly) ${super.toString()}"
    }

    /**
     * Passes the current values straight to the full constructor and drops nulls from
     * refinedCustomTypes. Unlike copyWith, it calls no copy() on the payload filter and no
     * toList() on the sender list here.
     */
    internal fun copy(): MessageListParams {
        return MessageListParams(
            previousResultSize = previousResultSize,
            nextResultSize = nextResultSize,
            messageType = messageType,
            customTypes = refinedCustomTypes.filterNotNull(),
            senderUserIds = senderUserIds,
            isInclusive = isInclusive,
            isReverse = isReverse,
            messagePayloadFilter = messagePayloadFilter,
            replyType = replyType,
            showSubchannelMessagesOnly = showSubchannelMessagesOnly,
        )
    }

    fun copyWith(
        previousResultSize: Int = this.previousResultSize,
        nextResultSize: Int = this.nextResultSize,
        messageTypeFilter: MessageType = this.messageType,
        newCustomType: String? = this.customType,
        newCustomTypes: Collection<String>? = this.refinedCustomTypes.filterNotNull(),
        senderUserIds: List<String>? = this.senderUserIds,
        inclusive: Boolean = this.isInclusive,
        reverse: Boolean = this.isReverse,
        messagePayloadFilter: MessagePayloadFilter = this.messagePayloadFilter,
        replyType: ReplyType = this.replyType,
        showSubchannelMessagesOnly: Boolean = this.showSubchannelMessagesOnly,
    ): MessageListParams {
        // Starts from a no-arg instance and assigns every argument, so any argument left out keeps
        // this object's current value through the defaults above.
        val copy = MessageListParams()
        copy.previousResultSize = previousResultSize
        copy.nextResultSize = nextResultSize
        copy.messageType = messageTypeFilter
        // toList gives the copy its own list, so later changes to the caller's list do not reach
        // it.
        copy.senderUserIds = senderUserIds?.toList()
        copy.isInclusive = inclusive
        copy.isReverse = reverse
        copy.messagePayloadFilter = messagePayloadFilter.copy()
        copy.replyType = replyType
        copy.showSubchannelMessagesOnly = showSubchannelMessagesOnly

        // Checks for overrides in customType and customTypes
        val resolvedCustomTypesFiltersPair = resolveCustomTypeFilter(
            oldCustomTypes = customTypes,
            newCustomTypes = newCustomTypes,
            oldCustomTypeFilter = customType,
            newCustomTypeFilter = newCustomType,
        )
        // Either resolved value may be null. In that case the copy keeps the no-arg default for
        // that field instead of receiving a null.
        val resolvedCustomTypesFilter = resolvedCustomTypesFiltersPair.first
        val resolvedCustomTypeFilter = resolvedCustomTypesFiltersPair.second
        if (resolvedCustomTypesFilter != null) copy.customTypes = resolvedCustomTypesFilter.toList()
        if (resolvedCustomTypeFilter != null) copy.customType = resolvedCustomTypeFilter

        return copy
    }

    /**
     * These helpers ignore the params' own fields. For createdAt values 100, 200 and 200,
     * countNotEqual with timestamp 200 returns 1, countAfter with 150 returns 2, and countBefore
     * with 150 returns 1.
     */
    internal fun countNotEqual(
        messages: List<BaseMessage>,
        timestamp: Long,
    ): Int {
        return messages.count { it.createdAt != timestamp }
    }

    internal fun countAfter(
        messages: List<BaseMessage>,
        timestamp: Long,
    ): Int {
        return messages.count { it.createdAt > timestamp }
    }

    internal fun countBefore(
        messages: List<BaseMessage>,
        timestamp: Long,
    ): Int {
        return messages.count { it.createdAt < timestamp }
    }

    internal companion object {
        fun createForDirection(
            direction: Direction,
            limit: Int,
        ) = MessageListParams().apply {
            // Only the chosen direction gets the limit; for example, PREV with limit 30 gives
            // previous 30 and next 0. All filters are reset to accept everything, and isReverse
            // and showSubchannelMessagesOnly keep their defaults.
            previousResultSize = if (direction == Direction.PREV) limit
            else 0
            nextResultSize = if (direction == Direction.NEXT) limit
            else 0
            isInclusive = true
            customTypes = null
            senderUserIds = null
            messageType = MessageType.ALL
            replyType = ReplyType.ALL
            messagePayloadFilter = MessagePayloadFilter()
        }
    }
}
