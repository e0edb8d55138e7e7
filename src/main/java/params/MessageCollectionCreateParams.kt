package params

import app.chat.listeners.MessageCollectionHandler
import app.groupchannel.GroupChannel

/**
 * This wraps parameters necessary for creating [MessageCollection] instances.
 */
data class MessageCollectionCreateParams @JvmOverloads constructor(

    /**
     * The channel from which messages will be retrieved.
     */
    val channel: GroupChannel,

    /**
     * The parameters by which messages will be retrieved.
     */
    val messageListParams: MessageListParams,

    /**
     * The timestamp from which messages will be retrieved. By default, will get messages starting at the timestamp on which the message
     * collection is initialized.
     */
    val startingPoint: Long = Long.MAX_VALUE,

    /**
     * The [MessageCollectionHandler] instance.
     */
    val messageCollectionHandler: MessageCollectionHandler? = null,
) {
    /**
     * The flag to indicate whether this message collection is active or not.
     */
    var isActive = true
}
