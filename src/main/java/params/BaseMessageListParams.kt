package params

import app.core.common.CollectionCopies
import message.MessagePayloadFilter
import app.groupchannel.MessageType
import logging.Logger2
import app.message.AdminMessage
import app.message.AdminMessage2
import app.message.BaseMessage
import app.message.FileMessage
import app.message.UserMessage
import com.sendbird.android.user.User

abstract class BaseMessageListParams() {

    /**
     * The number of previous messages to get.
     */
    var previousResultSize: Int = 0

    /**
     * The number of following messages to get.
     */
    var nextResultSize: Int = 0

    /**
     * The types of messages to get.
     */
    var messageType: MessageType = MessageType.ALL

    /**
     * A custom type, that indicates the custom type of the desired messages. For example, messages of a specific type are filtering criteria.
     */
    var customType: String? = null
    // Doesn't need the copy-safe getter
    /**
     * Custom types, that indicate the custom type of the desired messages. For example, only messages of a specific type are filtering criteria.
     */
    var customTypes: Collection<String>? = null
        get() = field?.toList()
        set(value) {
            // Stores a copy so later changes to the caller's collection don't alter this filter;
            // the getter also hands back a fresh list.
            field = CollectionCopies.copyOf(value)
        }
    /**
     * List of Sender user IDs to filter
     */
    var senderUserIds: List<String>? = null
        set(value: List<String>?) {
            // Copies the incoming list so the caller's later edits don't change the filter, though
            // the getter returns the stored list itself.
            field = value?.toList()
        }
    /**
     * Whether to include the current message.
     */
    var isInclusive: Boolean = false

    /**
     * Whether the returned list is in reverse order.
     */
    var isReverse: Boolean = false

    /**
     * The filter for the message payload.
     */
    var messagePayloadFilter: MessagePayloadFilter = MessagePayloadFilter()
    constructor(
        previousResultSize: Int,
        nextResultSize: Int,
        messageType: MessageType?,
        customTypes: Collection<String>?,
        senderUserIds: List<String>?,
        inclusive: Boolean,
        reverse: Boolean,
        messagePayloadFilter: MessagePayloadFilter,
    ) : this() {
        this.previousResultSize = previousResultSize
        this.nextResultSize = nextResultSize
        this.messageType = messageType ?: MessageType.ALL
        this.customTypes = CollectionCopies.copyOf(customTypes)
        this.senderUserIds = CollectionCopies.copyOf(senderUserIds)
        this.isInclusive = inclusive
        this.isReverse = reverse
        // Stores a cleared form of the given filter rather than the caller's instance.
        this.messagePayloadFilter = messagePayloadFilter.duplicate()
    }

    /**
     * customTypes wins over customType when both are set; customType is used only when customTypes
     * is null. Empty when neither is set, which turns off custom type filtering in matches.
     */
    val refinedCustomTypes: Collection<String?>
        get() {
            if (customTypes == null && customType != null) {
                return listOf(customType)
            }

            if (customType != null) {
                Logger2.info("customType value $customType will be overwritten by customTypes value.")
            }
            return customTypes ?: emptyList<String?>()
        }

    open fun matches(message: BaseMessage): Boolean {
        // FILE accepts a file message or a multiple-files message. ALL and other types pass this
        // check.
        if ((this.messageType === MessageType.USER) && (message !is UserMessage) ||
            (this.messageType === MessageType.FILE) && (message !is FileMessage && message !is AdminMessage2) ||
            (this.messageType === MessageType.ADMIN) && (message !is AdminMessage)
        ) {
            Logger2.debug("++ Message's message type value doesn't match")
            return false
        }
        val senderUserIds = this.senderUserIds
        // A null or empty sender list means no sender filtering; otherwise a message without a
        // sender id never matches.
        if (!senderUserIds.isNullOrEmpty()) {
            val sender: User? = message.sender
            val senderUserId: String? = sender?.userId
            if (senderUserId == null) {
                Logger2.debug("++ Message's sender id doesn't belongs to this filter")
                return false
            }
            // Reads the property again rather than the local copy taken above.
            if (this.senderUserIds?.contains(senderUserId) == false) {
                Logger2.debug("++ Message's sender id doesn't belongs to this filter")
                return false
            }
        }
        val customTypes = this.refinedCustomTypes
        // An empty list or a "*" entry accepts every custom type, including a null one. Otherwise
        // the message's custom type must be listed exactly.
        if (
            customTypes.isNotEmpty() &&
            !customTypes.contains("*") &&
            !customTypes.contains(message.customType)
        ) {
            Logger2.debug("++ Message's custom type doesn't belongs to this custom types filter")
            return false
        }
        return true
    }

    override fun toString(): String {
        return "BaseMessageListParams(previousResultSize=${previousResultSize}, nextResultSize=${nextResultSize}, messageType=${messageType}, customType=${customType}, customTypes=${customTypes}, senderUserIds=${senderUserIds}, inclusive=${isInclusive}, reverse=${isReverse}, messagePayloadFilter=${messagePayloadFilter}, refinedCustomTypes=${refinedCustomTypes})"
    }
}
