package app.messagesync

import app.chat.listeners.FileSendHandler
import app.chat.listeners.UserSendHandler
import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel
import app.message.AdminMessage2
import app.message.FileMessage
import app.message.UserMessage
import app.message.request.MessageSource
import app.util.SendResult
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.params.FileMessageCreateParams
import com.sendbird.android.params.UserMessageCreateParams
import params.MessageListParams

/**
 * The message jobs of a chat session that the channels hand their messages to: creating and sending
 * user, file and multiple-files messages, the pending (unsent) messages kept in the local cache and
 * their resend, and message fetches for the message lists.
 */
interface CachingJobs {
    /** Creates a pending user message from [params], starts sending it and returns it at once. */
    fun createUserMessage(channel: BaseChannel, params: UserMessageCreateParams, handler: UserSendHandler?): UserMessage

    /** Creates a pending file message from [params], starts uploading and sending it and returns it at once. */
    fun createFileMessage(channel: BaseChannel, params: FileMessageCreateParams, handler: FileSendHandler?): FileMessage

    /** Sends (again) a user message that already exists. */
    fun sendUserMessage(channel: BaseChannel, message: UserMessage, handler: (UserMessage?, SendbirdException?) -> Unit)

    /** Sends (again) a file message that already exists. */
    fun sendFileMessage(channel: BaseChannel, message: FileMessage, handler: (FileMessage?, SendbirdException?) -> Unit)

    /** Sends (again) a multiple-files message that already exists; group channels only. */
    fun sendMultipleFiles(
        channel: GroupChannel,
        message: AdminMessage2,
        handler: (AdminMessage2?, SendbirdException?) -> Unit
    )

    /**
     * Fetches messages around a timestamp (or a message id) from the server; [toChunk] stores the
     * fetched range in the cache as a continuous chunk.
     */
    fun fetchMessages(
        channel: BaseChannel,
        idOrTs: SendResult<Long, Long>,
        params: MessageListParams,
        source: MessageSource,
        toChunk: Boolean,
        checkHasNext: Boolean
    ): MessagePage

    /** Loads the pending messages kept in the local cache, so they can be resent. */
    fun loadPending()

    /** Starts the automatic resend of pending messages. */
    fun startSync()

    /** Stops the automatic resend of pending messages. */
    fun stopSync()

    /** Drops the pending messages. */
    fun clearPending()
}
