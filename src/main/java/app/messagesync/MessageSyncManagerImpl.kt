/*
 * Runs the sending and fetching of messages for one session. Every send starts from a pending
 * message and ends in onSent or onFailed. onSent marks the message SUCCEEDED and caches it.
 * onFailed either hands the message to the auto-resender or caches a failed copy. Once these have
 * run, the caller's handler gets the result. File sends go through one FileSendQueue per instance,
 * which keeps each channel's order. An item enters the queue at once, with no command while its
 * local files are still uploading. It gets a command and calls sendNext when its uploads finish.
 */
package app.messagesync

import api.client.ResponseCallback
import app.channel.sync.ChannelEventProcessor
import app.chat.listeners.FileSendHandler
import app.chat.listeners.UserSendHandler
import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel
import app.message.AbstractMessage
import app.message.AdminMessage2
import app.message.BaseMessage
import app.message.FileMessage
import app.message.MessageFactory
import app.message.SendStatus
import app.message.UserMessage
import app.message.request.FileUploadRequest
import app.message.request.MessageListRequest
import app.message.request.MessageSource
import app.sendbird.util.ApiResult
import app.serializer.GsonProvider
import app.sendbird.util.JsonUtils
import app.session2.SessionState
import app.util.SendResult
import chat.commands.MessageSendHelper
import chat.commands.ReceivedMessageCommand
import com.google.gson.JsonObject
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.exception.SendbirdMalformedDataException
import com.sendbird.android.internal.message.UploadableFileUrlInfo
import com.sendbird.android.message.UploadableFileInfo
import com.sendbird.android.params.FileMessageCreateParams
import com.sendbird.android.params.UserMessageCreateParams
import commands.ReceiveSBCommand
import logging.Logger2
import params.MessageListParams
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The message jobs of a chat session: user messages go out as socket commands, file messages
 * through the per-channel [FileSendQueue], fetches as message list requests. A send that fails
 * with an error the resender may retry is handed to the [autoResender] (only while caching; it
 * is null otherwise), which keeps it pending and sends it again after the next connect.
 */
internal class MessageSyncManagerImpl(
    private val context: SessionState,
    private val channelManager: ChannelEventProcessor,
    private val autoResender: AutoResender?
) : CachingJobs {
    /**
     * Shared by all file and multiple-files sends of this session, so their order holds across
     * calls.
     */
    private val fileSendQueue = FileSendQueue(context, channelManager)

    override fun createUserMessage(channel: BaseChannel, params: UserMessageCreateParams, handler: UserSendHandler?): UserMessage {
        // Builds the pending message; the message is returned to the caller before the server
        // answers.
        val pendingMessage = createUserMessage(context, channelManager, channel, params)
        sendUser(channel, pendingMessage, params) { message, e -> handler?.onSent(message, e) }
        return pendingMessage
    }

    override fun sendUserMessage(channel: BaseChannel, message: UserMessage, handler: (UserMessage?, SendbirdException?) -> Unit) {
        // A message with no stored params is resent from its text alone, so any other fields given
        // at creation are not sent again.
        val params = message.params ?: UserMessageCreateParams(message.getMessage())
        // Set back to PENDING before sending, so a message that had failed shows as in flight
        // during the resend.
        message.sendingStatus = SendStatus.PENDING
        sendUser(channel, message, params, handler)
    }

    override fun createFileMessage(channel: BaseChannel, params: FileMessageCreateParams, handler: FileSendHandler?): FileMessage {
        val pendingMessage = with(MessageFactory) { params.createFileMessage(context, channelManager, channel) }
        sendFile(channel, pendingMessage, params) { message, e -> handler?.onSent(message, e) }
        return pendingMessage
    }

    override fun sendFileMessage(channel: BaseChannel, message: FileMessage, handler: (FileMessage?, SendbirdException?) -> Unit) {
        val params = message.getCreateParams()
        // Without params there is nothing to rebuild the upload from: the handler gets the error
        // at once and nothing is queued.
        if (params == null) {
            handler(null, SendbirdInvalidArgumentsException("The file message holds no params to send it again."))
            return
        }
        message.sendingStatus = SendStatus.PENDING
        sendFile(channel, message, params, handler)
    }

    override fun sendMultipleFiles(
        channel: GroupChannel,
        message: AdminMessage2,
        handler: (AdminMessage2?, SendbirdException?) -> Unit
    ) {
        val params = message.getCreateParams()
        if (params == null) {
            handler(null, SendbirdInvalidArgumentsException("The message holds no params to send it again."))
            return
        }
        message.sendingStatus = SendStatus.PENDING
        // Both outcomes go through onSent or onFailed before the handler runs, so the cache and
        // the channel are updated first.
        val sender = FileMessageSender2(
            channel, message, null,
            { ch, sent, _, _ -> handler(onSent(ch, sent, null) as? AdminMessage2, null) },
            { ch, pending, e, _ -> handler(onFailed(ch, pending, e as SendbirdException, null) as? AdminMessage2, e) }
        )
        val item = sender.createSendRequest(params)
        // Every file of the message must be an uploaded one (a URL) before the command is built.
        if (params.uploadableFileInfoList.all { it.uploadableFileUrlInfo != null }) {
            item.command = MessageSendHelper.buildMultipleFilesMessageParams(sender, params)
        }
        // Enqueued before any upload starts, so the message keeps its place among the channel's
        // file sends.
        fileSendQueue.enqueue(channel, item)
        // Local files are uploaded first; the item waits in the queue (command null) until all have a URL.
        val localFiles = params.uploadableFileInfoList.filter { it.uploadableFileUrlInfo == null && it.file != null }
        // Stops here when every file already had a URL and the command is built. It also stops
        // when there is no local file to upload.
        if (item.command != null || localFiles.isEmpty()) return
        // Counts the uploads still running. They finish in any order, on whichever thread answers.
        val remaining = AtomicInteger(localFiles.size)
        val uploadFailed = AtomicBoolean(false)
        localFiles.forEach { info ->
            uploadFile(channel, message.requestId, info) { e ->
                if (e != null) {
                    // Only the first failure removes the item and reports it. With three files
                    // failing, the handler still runs only once.
                    if (uploadFailed.compareAndSet(false, true)) {
                        fileSendQueue.remove(channel, item)
                        item.handler(SendResult.FailureResult(e), false)
                    }
                    return@uploadFile
                }
                // Only the last success builds the command. With 3 files the count goes 3 → 2 → 1
                // → 0, and the completion that reaches 0 builds it and wakes the queue. After any
                // failure the flag stops the command from being built.
                if (remaining.decrementAndGet() == 0 && !uploadFailed.get()) {
                    item.command = MessageSendHelper.buildMultipleFilesMessageParams(sender, params)
                    fileSendQueue.sendNext(channel)
                }
            }
        }
    }

    override fun fetchMessages(
        channel: BaseChannel,
        idOrTs: SendResult<Long, Long>,
        params: MessageListParams,
        source: MessageSource,
        toChunk: Boolean,
        checkHasNext: Boolean
    ): MessagePage {
        val request = MessageListRequest(
            channel.isOpenChannel,
            channel.url,
            0L,
            idOrTs,
            params,
            source,
            continuous = toChunk,
            hasNext = checkHasNext
        )
        // An error result is thrown as its exception; a success is taken as the JSON reply.
        val response = when (val result = context.requestQueue.send(request).get()) {
            is ApiResult.ApiSuccess -> result.value as JsonObject
            is ApiResult.ApiError -> throw result.exception
        }
        // Messages that MessageFactory cannot build are dropped, so the page can hold fewer
        // messages than the reply.
        val messages = JsonUtils.getJsonObjectList(response, "messages", emptyList()).mapNotNull {
            MessageFactory.createFromJson(context, channelManager, it, channel.url, channel.channelType)
        }
        // hasNext is read only when it was asked for, and isContinuous only for a chunk fetch;
        // otherwise each is null.
        return MessagePage(
            messages = messages,
            hasNext = if (checkHasNext) JsonUtils.getBoolean(response, "has_next") else null,
            isContinuous = if (toChunk) JsonUtils.getBoolean(response, "is_continuous_messages") else null
        )
    }

    override fun loadPending() {
        // Each of these four calls does nothing when there is no resender, that is, while caching
        // is off.
        autoResender?.loadPending()
    }

    override fun startSync() {
        autoResender?.onConnected()
    }

    override fun stopSync() {
        autoResender?.onDisconnected()
    }

    override fun clearPending() {
        autoResender?.clearAll()
    }

    // ---- sending ----

    private fun sendUser(
        channel: BaseChannel,
        pendingMessage: UserMessage,
        params: UserMessageCreateParams,
        handler: (UserMessage?, SendbirdException?) -> Unit
    ) {
        val request = MessageSendHelper.buildUserMessageRequest(context, channel, pendingMessage, params)
        // On success the reply is still checked by toSentMessage, so a malformed reply takes the
        // failure path.
        context.requestQueue.sendCommand(true, request, ResponseCallback { result ->
            val sent = when (result) {
                is ApiResult.ApiSuccess -> toSentMessage(channel, result.value)
                is ApiResult.ApiError -> SendResult.FailureResult(result.exception)
            }
            when (sent) {
                is SendResult.StringSyncToken -> handler(sent.value as? UserMessage, null)
                is SendResult.FailureResult -> {
                    val failed = onFailed(channel, pendingMessage, sent.value, null)
                    // With the resender, failed is the pending message kept for resending, yet the
                    // handler still gets the error.
                    handler(failed as? UserMessage, sent.value)
                }
            }
        })
    }

    private fun sendFile(
        channel: BaseChannel,
        pendingMessage: FileMessage,
        params: FileMessageCreateParams,
        handler: (FileMessage?, SendbirdException?) -> Unit
    ) {
        // The sender holds this same object, and uploadFile writes the file's URL info into it.
        val fileInfo = UploadableFileInfo().apply {
            file = params.file
            fileUrl = params.fileUrl
            fileName = params.fileName
            fileType = params.mimeType
            fileSize = params.fileSize
            thumbnailSizes = params.thumbnailSizes
        }
        val sender = FileSendCommand(
            channel, pendingMessage, fileInfo,
            null,
            { ch, sent, _, _ -> handler(onSent(ch, sent, null) as? FileMessage, null) },
            { ch, pending, e, _ -> handler(onFailed(ch, pending, e as SendbirdException, null) as? FileMessage, e) }
        )
        // The command is built at once for a file given by URL; a local file waits in the queue
        // (command null) until its upload has set the URL.
        val item = sender.createItem(params)
        fileSendQueue.enqueue(channel, item)
        // A file given only by URL needs no upload; its command is already built and the queue
        // sends it.
        if (params.file == null || item.command != null) return
        uploadFile(channel, pendingMessage.requestId, fileInfo) { e ->
            if (e != null) {
                // Taken off the queue before the failure is reported, so later file sends of the
                // channel are not held behind it.
                fileSendQueue.remove(channel, item)
                return@uploadFile item.handler(SendResult.FailureResult(e), false)
            }
            // Built only now, after the upload has set the URL; sendNext then lets the queue send
            // it.
            item.command = MessageSendHelper.buildFileMessageParams(sender, params)
            fileSendQueue.sendNext(channel)
        }
    }

    /** Uploads the local file of [info]; on success its URL info is set, and [done] gets null or the error. */
    private fun uploadFile(channel: BaseChannel, requestId: String, info: UploadableFileInfo, done: (SendbirdException?) -> Unit) {
        // Callers pass only infos with a local file: sendFile checks params.file, and
        // sendMultipleFiles filters for it. The thumbnail sizes are copied into a new mutable
        // list.
        val upload = FileUploadRequest(requestId, info.file!!, info.fileName, info.fileType, info.thumbnailSizes?.toMutableList(), channel.url, null)
        context.requestQueue.sendMessageAsync(upload, null, ResponseCallback { result ->
            if (result is ApiResult.ApiError) return@ResponseCallback done(result.exception)
            // The upload reply is mapped with Gson onto the URL info, and the send commands are
            // built from it.
            info.uploadableFileUrlInfo = GsonProvider.gson.fromJson((result as ApiResult.ApiSuccess).value as JsonObject, UploadableFileUrlInfo::class.java)
            done(null)
        })
    }

    /** Turns the reply to a send into the sent message, kept in the cache as the channel's newest. */
    private fun toSentMessage(channel: BaseChannel, reply: Any?): SendResult<BaseMessage, SendbirdException> {
        val command = reply as? ReceiveSBCommand
        // Any reply that is not a received message command becomes a malformed-data failure
        // instead of a crash.
        if (command !is ReceivedMessageCommand) {
            return SendResult.FailureResult(SendbirdMalformedDataException("Failed to parse response in sendMessage(). received=$reply"))
        }
        val message = MessageFactory.createFromCommand(context, channelManager, command)
            ?: return SendResult.FailureResult(SendbirdMalformedDataException("Failed to create a message from [${command.payload}]"))
        return SendResult.StringSyncToken(onSent(channel, message, null))
    }

    /**
     * Marks the message as sent and stores it in the channel cache. For a group channel it also
     * updates the last message. The channel is saved and listeners get onChannelChanged only when
     * updateLastMessage reports a change.
     */
    private fun onSent(channel: BaseChannel, message: BaseMessage, handler: Any?): BaseMessage {
        message.sendingStatus = SendStatus.SUCCEEDED
        if (channel is GroupChannel && channel.updateLastMessage(message)) {
            channelManager.upsertChannel(channel)
            channelManager.broadcast { it.onChannelChanged(channel) }
        }
        channelManager.channelCache.upsertMessages(channel, listOf(message))
        return message
    }

    /**
     * A failure the resender may retry keeps the message pending with the resender; any other
     * gives the failed (or canceled) copy, which is kept in the cache so it can be resent by hand.
     */
    private fun onFailed(channel: BaseChannel, pendingMessage: BaseMessage, e: SendbirdException, handler: Any?): BaseMessage? {
        Logger2.dev("send failed: ${pendingMessage.requestId}, e: $e")
        // When no failed copy can be made, the handler gets null along with the error.
        val failed = toFailedMessage(pendingMessage, e) ?: return null
        // Auto-resend is switched on in the copy before isAutoResendable is asked, so the check
        // sees it enabled. When the check passes, the original pending message is registered, kept
        // PENDING and returned in place of the copy.
        if (autoResender != null && failed is AbstractMessage && failed.also { it.setAutoResend(true) }.isAutoResendable()) {
            pendingMessage.setAutoResend(true)
            pendingMessage.sendingStatus = SendStatus.PENDING
            autoResender.registerMessage(channel, pendingMessage)
            return pendingMessage
        }
        // Otherwise the copy is cached with auto-resend off, so it waits for a resend by hand.
        failed.setAutoResend(false)
        channelManager.channelCache.upsertMessages(channel, listOf(failed))
        return failed
    }
}
