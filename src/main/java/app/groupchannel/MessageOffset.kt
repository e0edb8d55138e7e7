/*
 * Tracks three cutoff timestamps for a channel's messages and merges newer values in, reporting
 * whether a public offset or only an internal offset changed.
 */
package app.groupchannel

import logging.Logger2
import app.sendbird.util.asJsonObjectOrNull
import app.sendbird.util.getLongOrDefault
import com.google.gson.JsonElement
import kotlin.math.max

// message offset management structure in channel
internal data class MessageOffset(
    var messageOffsetTimestamp: Long = 0L,
    var messageDeletionTimestamp: Long = 0L,
    var appConfigMessagePurgeOffset: Long = 0L
) {
    companion object {
        /**
         * Missing keys become -1, so updateOffset ignores them; the purge offset is never read
         * here and stays 0, and non-object input gives all zeros.
         */
        fun fromJson(jsonElement: JsonElement) =
            jsonElement.asJsonObjectOrNull?.let {
                MessageOffset(
                    messageOffsetTimestamp = it.getLongOrDefault("ts_message_offset", -1L),
                    messageDeletionTimestamp = it.getLongOrDefault("message_purge_offset", -1L)
                )
            } ?: MessageOffset(0, 0, 0)
    }

    /**
     * The effective cutoff is the largest of the three; for example, (10, 20, 5) gives 20.
     */
    fun getLatestTimestamp() = max(messageOffsetTimestamp, max(messageDeletionTimestamp, appConfigMessagePurgeOffset))

    enum class UpdateType {
        PUBLIC,
        INTERNAL,
        NONE
    }
    // returns which kind of offset was updated
    @Synchronized
    fun updateOffset(messageOffset: MessageOffset): UpdateType {
        Logger2.debug("this: $this, new message offset: $messageOffset")
        var updateType = UpdateType.NONE
        val newMessageOffsetTimestamp = messageOffset.messageOffsetTimestamp
        val newMessageDeletionTimestamp = messageOffset.messageDeletionTimestamp
        val newMessagePurgeTimestamp = messageOffset.appConfigMessagePurgeOffset

        // The purge offset only moves forward and yields INTERNAL, which a later PUBLIC change
        // overrides because each branch reassigns updateType.
        if (appConfigMessagePurgeOffset < newMessagePurgeTimestamp) {
            appConfigMessagePurgeOffset = newMessagePurgeTimestamp
            updateType = UpdateType.INTERNAL
        }

        // handle normal message offset timestamp
        if (newMessageOffsetTimestamp >= 0 && messageOffsetTimestamp != newMessageOffsetTimestamp) {
            messageOffsetTimestamp = newMessageOffsetTimestamp
            updateType = UpdateType.PUBLIC
        }
        // handle message deletion timestamp
        if (newMessageDeletionTimestamp >= 0 && messageDeletionTimestamp < newMessageDeletionTimestamp) {
            messageDeletionTimestamp = newMessageDeletionTimestamp
            updateType = UpdateType.PUBLIC
        }

        return updateType
    }
}
