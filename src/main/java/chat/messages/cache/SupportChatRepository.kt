/*
 * Wraps a chat SDK group channel as a MessageEventSource. setUp must run first: it initializes the
 * SDK if needed, connects the user, loads the channel and its AppStateListener, then starts push
 * token registration. initMessageCollection must run next, because hasMoreMessages,
 * refreshMessages, the sends and disconnect read the lateinit messageCollectionWrapper. Most
 * callback-based SDK calls are turned into suspend functions with suspendCoroutine, which resumes
 * with the result or with the SendbirdException the callback reports. Each send reports the
 * message returned right away as an update and the message from the callback as an addition, and a
 * successful send clears a CLOSED ticket status.
 */
package chat.messages.cache

import desk.AppStateListener
import desk.UserConnector
import android.content.Context
import chat.messages.cache.ChannelLoadCallback
import app.chat.listeners.ClearCacheCallback
import chat.messages.cache.CompletionCallback
import app.chat.listeners.ConnectCallback
import chat.messages.cache.FileSendCallback
import app.chat.listeners.InitCallback
import chat.messages.cache.MessageListCallback
import app.chat.listeners.PushTokenCallback
import app.chat.listeners.TextMessageCallback
import app.chat.message.MessageMapper
import logging.LogLevel2 as LogLevel
import app.chat2.SendbirdChat
import app.groupchannel.GroupChannel
import app.message.BaseMessage
import app.message.FileMessage
import app.message.UserMessage
import app.result.LoadStatus
import chat.message.Message
import chat.message.Message.SentImageMessage
import chat.message.ReadStatus
import chat.message.Thumbnail
import com.google.firebase.messaging.FirebaseMessaging
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.ThumbnailSize
import com.sendbird.android.params.FileMessageCreateParams
import com.sendbird.android.user.User
import com.renletro.core.log.Log
import message.MessagePayloadFilter
import params.InitParams
import params.MessageCollectionCreateParams
import params.MessageListParams
import app.storage2.FilePath
import kotlinx.datetime.Instant
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class SupportChatRepository(
    private val context: Context,
    private val appId: String,
    private val authToken: String,
): MessageEventSource {

    /**
     * Assigned by initMessageCollection; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var messageCollectionWrapper: MessageChannelHandler
    /**
     * Assigned in setUp by fetchChannel; every channel operation here depends on setUp having
     * completed.
     */
    private lateinit var channel: GroupChannel
    /**
     * Loaded in setUp; closeTicketIfClosed changes its status after successful sends.
     */
    private lateinit var ticket: AppStateListener

    /**
     * Delegates to the collection's canLoadPrevious, so true means refreshMessages has an older
     * page to fetch.
     */
    override fun hasMoreMessages() = messageCollectionWrapper.messageCollection.canLoadPrevious()

    override suspend fun markAsRead() = suspendCoroutine<Unit> { cont ->
        channel.markAsRead(object : CompletionCallback {
            override fun onCompleted(e: SendbirdException?) {
                // Resumes exactly once: with the reported exception if there is one, otherwise
                // with Unit.
                e?.let { cont.resumeWithException(it) } ?: run { cont.resume(Unit) }
            }
        })
    }

    /**
     * Snapshot of the last-read time as an Instant, plus the current unread
     * count.
     */
    override fun getChannelSnapshot() = ReadStatus(
        Instant.fromEpochMilliseconds(channel.myLastRead),
        channel.unreadMessageCount
    )

    /**
     * Sends text as a user message. sendTextMessage returns a message at once, which is reported
     * below as an update. The callback later reports the sent message as an addition.
     */
    override suspend fun loadMessageSource(text: String) = suspendCoroutine<Unit> { cont ->
        val msg = channel.sendTextMessage(text, object : TextMessageCallback {
            override fun onSent(m: UserMessage?, e: SendbirdException?) {
                // The sent message is forwarded even when an error is also reported; messages the
                // mapper turns into null are dropped.
                m?.let { MessageMapper.toDomainMessage(it) }?.let {
                    messageCollectionWrapper.eventHandler.onMessageAdded(listOf(it))
                }
                // The ticket status is cleared only on success, and only after the coroutine has
                // been resumed.
                e?.let { cont.resumeWithException(it) } ?: run {
                    cont.resume(Unit)
                    closeTicketIfClosed()
                }
            }
        })

        // msg is the message returned directly by sendTextMessage; reporting it lets the listener
        // show it before the callback completes.
        MessageMapper.toDomainMessage(msg)?.let {
            messageCollectionWrapper.eventHandler.onMessageUpdated(listOf(it))
        }
    }

    /**
     * Builds a collection that fetches 20 messages in each direction, limited to the listed custom
     * types. It wraps the collection with the listener and returns the first page from
     * loadMessages.
     */
    override suspend fun initMessageCollection(listener: MessageEventSource.MessageEventListener): List<Message> {
        val collectionParams = MessageCollectionCreateParams(
            channel,
            MessageListParams().also {
                it.previousResultSize = 20
                it.nextResultSize = 20
                it.customTypes = listOf("", "SENDBIRD_DESK_RICH_MESSAGE")
                it.messagePayloadFilter = MessagePayloadFilter(
                    false,
                    false,
                    false,
                    false
                )
            }
        )
        val localMessageCollection = SendbirdChat.queryChannels(collectionParams)
        messageCollectionWrapper = MessageChannelHandler(localMessageCollection, listener)
        return messageCollectionWrapper.loadMessages()
    }

    /**
     * Each call creates a new ChannelRepository bound to the current channel, so setUp must have
     * run.
     */
    override fun createFileSource(maxCacheSize: Int, mimeTypeFilter: String) =
        ChannelRepository(channel, maxCacheSize, mimeTypeFilter)

    /**
     * fetchTicketFromChannel reads channel.url, so it must follow fetchChannel. The push token
     * listener is not awaited, so setUp can return before registration finishes.
     */
    override suspend fun setUp(userId: String, channelUrl: String) {
        // initSdk runs only while the SDK reports itself uninitialized; later setUp calls skip
        // straight to connecting.
        if (!SendbirdChat.initialized) {
            initSdk()
        }
        connectUser(userId)
        channel = fetchChannel(channelUrl)
        ticket = fetchTicketFromChannel()
        // Register this device's push token with the chat service
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            connectSendbird(token)
        }
    }

    /**
     * Loads the page before the oldest loaded message and returns it mapped to domain messages,
     * dropping those the mapper maps to null; these are returned, not sent to the event listener.
     */
    override suspend fun refreshMessages() = suspendCoroutine<List<Message>> { cont ->
        messageCollectionWrapper.messageCollection.loadPrevious(object : MessageListCallback {
            override fun onMessagesLoaded(messages: MutableList<BaseMessage>?, e: SendbirdException?) {
                e?.let { cont.resumeWithException(it) } ?: run {
                    cont.resume(
                        messages!!.mapNotNull { MessageMapper.toDomainMessage(it) }
                    )
                }
            }
        })
    }

    /**
     * Follows the same pattern as loadMessageSource: the returned message is reported as an
     * update, the sent one as an addition, and a CLOSED ticket is cleared on success.
     */
    @Throws(IOException::class)
    override suspend fun sendFile(
        file: FilePath,
        fileName: String,
        mimeType: String,
        thumbnails: List<Thumbnail.Size>
    ) = suspendCoroutine<Unit> { cont ->
        val m = channel.sendFileMessage(
            FileMessageCreateParams(File(file.path())).also {
                it.fileName = fileName
                it.mimeType = mimeType
                // Each requested Thumbnail.Size becomes an SDK ThumbnailSize with the same width
                // and height.
                it.thumbnailSizes = thumbnails.map { size ->
                    ThumbnailSize(size.width, size.height)
                }
            },
            object : FileSendCallback {
                override fun onFileSent(m: FileMessage?, e: SendbirdException?) {
                    m?.let {
                        MessageMapper.toDomainMessage(it)?.let { mm ->
                            messageCollectionWrapper.eventHandler.onMessageAdded(listOf(mm))
                        }
                    }
                    e?.let { cont.resumeWithException(e) } ?: run {
                        cont.resume(Unit)
                        closeTicketIfClosed()
                    }
                }
            }
        )

        // A SentImageMessage is passed through applyExifOrientation with the local file; if that
        // returns null, the message is used unchanged.
        m?.let { MessageMapper.toDomainMessage(it) }?.let {
            messageCollectionWrapper.eventHandler.onMessageUpdated(
                listOf(
                    if (it is SentImageMessage) {
                        MessageMapper.applyExifOrientation(it, file) ?: it
                    } else {
                        it
                    }
                )
            )
        }
    }

    @Throws(
        InterruptedException::class,
        ExecutionException::class
    )
    /**
     * Disposes the message collection first, then suspends until the SDK calls onCleared through
     * runOnChatMainThread.
     */
    override suspend fun disconnect() {
        messageCollectionWrapper.messageCollection.dispose(false)
        suspendCoroutine<Unit> { cont ->
            SendbirdChat.runOnChatMainThread(object : ClearCacheCallback {
                override fun onCleared() {
                    cont.resume(Unit)
                }
            })
        }
    }

    /**
     * Initializes the SDK for appId with ERROR-level logging. On success it enables local caching
     * and initializes UserConnector before resuming.
     */
    private suspend fun initSdk() = suspendCoroutine<Unit> { cont ->
        SendbirdChat.init(
            InitParams(
                appId,
                context,
                false,
                LogLevel.ERROR,
                true
            ),
            object : InitCallback {
                // Nothing is done on upgrade; the coroutine still waits for onSuccess or onFailed.
                override fun onUpgraded() {
                }

                override fun onSuccess() {
                    SendbirdChat.setLocalCachingEnabled(true)
                    UserConnector.init()
                    cont.resume(Unit)
                }

                override fun onFailed(e: SendbirdException) {
                    cont.resumeWithException(e)
                }
            }
        )
    }

    /**
     * Connects in two stages: the chat SDK first, then UserConnector.connect. The coroutine
     * resumes with the SDK user only after both succeed, and an error from either stage fails it.
     */
    private suspend fun connectUser(userId: String) = suspendCoroutine<User> { cont ->
        SendbirdChat.connectUser(userId, authToken, object : ConnectCallback {
            override fun onResult(u: User?, e: SendbirdException?) {
                e?.let { cont.resumeWithException(it) } ?: run {
                    UserConnector.connect(userId, "",object : UserConnector.DoneCallback {

                        override fun onDone(e: SendbirdException?) {
                            e?.let { cont.resumeWithException(it) } ?: run {
                                cont.resume(u!!)
                            }
                        }

                    })
                }
            }
        })
    }

    /**
     * Resolves the channel from its URL; a reported error propagates out of setUp.
     */
    private suspend fun fetchChannel(channelUrl: String) = suspendCoroutine<GroupChannel>{ cont ->
        GroupChannel.getChannel(channelUrl, object : ChannelLoadCallback {
            override fun onChannelLoaded(c: GroupChannel?, e: SendbirdException?) {
                e?.let { cont.resumeWithException(it) } ?: run {
                    cont.resume(c!!)
                }
            }
        })
    }

    /**
     * Looks up the AppStateListener for the loaded channel's URL; an error here also fails setUp.
     */
    private suspend fun fetchTicketFromChannel() = suspendCoroutine<AppStateListener>{ cont ->
        AppStateListener.getByChannelUrl(channel.url) { loadedTicket, e ->
            e?.let { cont.resumeWithException(it) } ?: run {
                cont.resume(loadedTicket)
            }
        }
    }

    // A closed ticket gets its status cleared after the user sends a message
    private fun closeTicketIfClosed() {
        // An exact string comparison: CLOSED becomes null, and any other status, including null,
        // is left unchanged.
        if (ticket.status == "CLOSED") {
            ticket.status = null
        }
    }

    /**
     * Called from the push token success listener in setUp; the outcome is never awaited and only
     * goes to logConnectError.
     */
    private fun connectSendbird(token: String) {
        SendbirdChat.registerPushToken(token, object : PushTokenCallback {
            override fun onResult(status: LoadStatus?, e: SendbirdException?) {
                logConnectError(status, e)
            }
        })
    }

    /**
     * Only errors are logged; the status value is ignored.
     */
    private fun logConnectError(status: LoadStatus?, e: SendbirdException?) {
        if (e != null) {
            Log.error(e)
        }
    }
}
